/*
 * Feeds a Gallery with featured playlists, each shown with a title, a subtitle and a cover that
 * Picasso loads and rounds with the inner transformation. The constructor starts with an empty
 * list, attaches itself to the gallery and selects position 2. Items arrive later through
 * onFeaturedUpdated, an Otto subscriber that swaps in the event's list and refreshes the gallery.
 * itemClicked presents the chosen playlist's songs and logs the choice to Flurry, tagged with the
 * device kind.
 */
package com.lanrodex.arifzefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.GlobalPlaylist;
import com.lanrodex.arifzefen.event.EventFeatured;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.fragment.AZSongsFragment;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeaturedGalleryAdapter extends BaseAdapter {

	final String imageLoaderContext = "FeaturedGalleryAdapter";
	final Gallery mFeaturedGallery;
	final LayoutInflater inflater;
	List<GlobalPlaylist> featuredItems;

	public FeaturedGalleryAdapter(Gallery featuredGallery) {
		mFeaturedGallery = featuredGallery;
		// The inflater comes from the gallery's own context, so this constructor needs only the
		// gallery.
		inflater = (LayoutInflater) featuredGallery.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadInitialFeatured();
		mFeaturedGallery.setAdapter(this);
		mFeaturedGallery.setSelection(2);
	}

	@Subscribe
	public void onFeaturedUpdated(EventFeatured event) {
		featuredItems = event.featuredItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the gallery shows nothing rather than asking for
		// rows.
		return featuredItems != null ? featuredItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return featuredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.az_featured_item, null);
		}
		GlobalPlaylist item = featuredItems.get(position);
		convertView.setTag(item);

		final View loadingView = convertView.findViewById(R.id.progress);
		// The spinner is shown on every bind and hidden once the image settles. For the default
		// cover this happens at once. For a remote URL it happens in either Picasso callback, so a
		// failed load also hides it.
		loadingView.setVisibility(View.VISIBLE);

		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setText(item.getTitle());

		TextView subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
		subtitleView.setText(item.getSubtitle());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		
		// load the image view
		if (item.getAlbumArt() == null || item.getAlbumArt().trim().length() == 0) {
			loadingView.setVisibility(View.GONE);
			Picasso.with(mFeaturedGallery.getContext()).load(R.drawable.default_cover_art)
				.transform(new RoundedTransformation(FEATURED_RADIUS, 0))
				.resizeDimen(R.dimen.az_featured_size, R.dimen.az_featured_size)
				.into(imageView);
		} else {
			Picasso.with(mFeaturedGallery.getContext()).load(item.getAlbumArt())
				.transform(new RoundedTransformation(FEATURED_RADIUS, 0))
				.placeholder(R.drawable.default_cover_art)
				.resizeDimen(R.dimen.az_featured_size, R.dimen.az_featured_size)
				.into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						loadingView.setVisibility(View.GONE);
					}
				});
		}

		return convertView;
	}

	private void loadInitialFeatured() {
		featuredItems = new ArrayList<GlobalPlaylist>();
	}

	public void itemClicked(int position, Activity activity) {
		// The position indexes the current list, so it must come from the adapter's latest data.
		GlobalPlaylist item = featuredItems.get(position);

		EventPresentFragment.Instance(AZSongsFragment.newInstance(item.getTitle(), item.getSongs())).publish();

		// log the featured selection
		Map<String, String> map = AZUtility.getMap("source", "featured_" + (AZGlobals.sharedInstance().isTablet() ? "tablet" : "phone"));
		map.put("title", item.getTitle());
		map.put("subtitle", item.getSubtitle());
		map.put("type", "songs");
		FlurryAgent.logEvent("featured", map);
	}

	/**
	 * Corner radius used by both image paths, applied in the bitmap's own pixels after Picasso's
	 * resize.
	 */
	static final int FEATURED_RADIUS = 25;

	public class RoundedTransformation implements Transformation {

		private final int radius;
		private final int margin;

		public RoundedTransformation(final int radius, final int margin) {
			this.radius = radius;
			this.margin = margin;
		}

		@Override
		public Bitmap transform(final Bitmap source) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

			Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

			if (source != output) {
				source.recycle();
			}

			return output;
		}

		@Override
		public String key() {
			return "rounded";
		}
	}
}
