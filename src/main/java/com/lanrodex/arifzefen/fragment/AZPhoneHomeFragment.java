/*
 * Builds the home screen: two image galleries of super-featured and featured playlists, plus three
 * navigation rows for top lists, genres and a random song list. The galleries are filled through
 * the bus. onViewCreated loads each list from AZDatabase when none is held and publishes it as an
 * event, and the two adapters are registered on the app bus in onRegisterWithBus. The fragment
 * also subscribes to those events and keeps the latest lists, so a later view creation publishes
 * them again without a database query unless a list is empty.
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.FeaturedGalleryAdapter;
import com.lanrodex.arifzefen.adapter.SuperFeaturedGalleryAdapter;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.GlobalPlaylist;
import com.lanrodex.arifzefen.event.EventFeatured;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventInterfaceInitialized;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.event.EventSuperFeatured;
import com.lanrodex.common.fragment.AZBaseFragment;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AZPhoneHomeFragment extends AZBaseFragment
{
	Gallery mFeaturedGallery;
	FeaturedGalleryAdapter mFeaturedGalleryAdapter;
	/**
	 * Created with the fragment, before the adapters exist; it reads mFeaturedGalleryAdapter only
	 * on a click, by which time onCreateView has set it.
	 */
	OnItemClickListener mFeaturedGalleryClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			mFeaturedGalleryAdapter.itemClicked(position, getActivity());
		}
	};

	Gallery mSuperFeaturedGallery;
	SuperFeaturedGalleryAdapter mSuperFeaturedGalleryAdapter;
	OnItemClickListener mSuperFeaturedGalleryClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			mSuperFeaturedGalleryAdapter.itemClicked(position, getActivity());
		}
	};

	ListView mListView;

	/**
	 * Kept when the view is recreated and replaced by the bus handlers below; a null or empty list
	 * makes the setup methods load from the database.
	 */
	List<GlobalPlaylist> superfeaturedList;
	List<GlobalPlaylist> featuredList;

	public static AZPhoneHomeFragment Instance()
	{
		return new AZPhoneHomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContainerView = inflater.inflate(R.layout.az_phone_home_fragment, container, false);

		mFeaturedGallery = (Gallery)findViewById(R.id.featured);
		mSuperFeaturedGallery = (Gallery)findViewById(R.id.superfeatured);
		mFeaturedGallery.setOnItemClickListener(mFeaturedGalleryClickListener);
		mSuperFeaturedGallery.setOnItemClickListener(mSuperFeaturedGalleryClickListener);
		mFeaturedGalleryAdapter = new FeaturedGalleryAdapter(mFeaturedGallery);
		mSuperFeaturedGalleryAdapter = new SuperFeaturedGalleryAdapter(mSuperFeaturedGallery);

		mListView = (ListView)findViewById(android.R.id.list);
		setupListView();

		// Returns the view produced by setupHeaderLayout with the app display name, not the bare
		// inflated layout.
		return setupHeaderLayout(Build.APP_DISPLAY_NAME);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Super-featured goes first, so the EventInterfaceInitialized posted in setupFeatured
		// follows both gallery events.
		setupSuperFeatured();
		setupFeatured();
	}

	@Override
	protected void onRegisterWithBus()
	{
		super.onRegisterWithBus();
		// The adapters join the bus in the same step as the fragment and leave it in
		// onUnregisterWithBus, so they receive events only while the fragment is registered.
		AZGlobals.sharedInstance().getAppBus().register(mFeaturedGalleryAdapter);
		AZGlobals.sharedInstance().getAppBus().register(mSuperFeaturedGalleryAdapter);
	}

	@Override
	protected void onUnregisterWithBus()
	{
		super.onUnregisterWithBus();
		AZGlobals.sharedInstance().getAppBus().unregister(mFeaturedGalleryAdapter);
		AZGlobals.sharedInstance().getAppBus().unregister(mSuperFeaturedGalleryAdapter);
	}

	private void setupSuperFeatured()
	{
		if(superfeaturedList == null || superfeaturedList.size() == 0)
		{
			// An empty result is kept but counts as missing, so the next setup queries the
			// database again.
			superfeaturedList = AZDatabase.instance(getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.SUPERFEATURED);
		}

		EventSuperFeatured.create(superfeaturedList).publish();
	}

	private void setupFeatured()
	{
		if(featuredList == null || featuredList.size() == 0)
		{
			featuredList = AZDatabase.instance(getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.FEATURED);
		}
		EventFeatured.create(featuredList).publish();

		// Sent once per view creation, after both gallery lists have been published.
		EventInterfaceInitialized.Instance().publish(2100L);
	}

	private void setupListView()
	{
		// Read once and captured, so the row title and the title passed to AZArifListsFragment are
		// the same text.
		final String arifListName = AZGlobals.getResources().getString(R.string.az_home_top_lists);
		setupCell(R.id.ariflists, arifListName, R.drawable.icon_logo, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventPresentFragment.Instance(AZArifListsFragment.Instance(arifListName)).publish();
			}
		});

		setupCell(R.id.genre, AZGlobals.getResources().getString(R.string.az_home_genre), R.drawable.icon_albums_g, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventPresentFragment.Instance(AZGenreFragment.Instance()).publish();
			}
		});

		setupCell(R.id.surpriseme, AZGlobals.getResources().getString(R.string.az_home_suprise_me), R.drawable.icon_magic_g, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each tap queries 50 random songs on the UI thread and presents a new fragment
				// holding them, then records the interaction.
				EventPresentFragment.Instance(AZSongsFragment.newInstance("Surprise Me", AZDatabase.instance(getActivity()).getRandomSongs(50))).publish();
				EventInteraction.AZInteractionType.SurpriseMe.publish();
			}
		});
	}

	/**
	 * The container view must hold children with ids image_view and title. The click listener is
	 * set on the container itself, so a tap anywhere in the row triggers it.
	 */
	private void setupCell(int container, String title, int image, View.OnClickListener action)
	{
		View view = findViewById(container);
		view.setOnClickListener(action);

		ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
		imageView.setImageResource(image);

		TextView textView = (TextView)view.findViewById(R.id.title);
		textView.setText(title);
	}

	@Subscribe
	public void onSuperFeaturedUpdated(EventSuperFeatured event)
	{
		// Replaces the held list with whatever the event carries, so setupSuperFeatured
		// republishes it next time instead of reading the database, unless it is null or empty.
		superfeaturedList = event.superFeatured;
	}

	@Subscribe
	public void onFeaturedUpdated(EventFeatured event)
	{
		featuredList = event.featuredItems;
	}
}
