/*
 * Feeds a Gallery with featured playlists, showing each as a banner image loaded by Picasso behind
 * a spinner until the load ends. The constructor starts with an empty list and attaches the
 * adapter to the gallery. The list is replaced whole when an EventSuperFeatured reaches the Otto
 * @Subscribe method, which then notifies the gallery. itemClicked opens the item's artist page or
 * its song list, or shows an error toast. In each case it logs a "featured" event to Flurry with
 * the source, title and subtitle, adding the type when something opened.
 */
package com.lanrodex.arifzefen.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.data.GlobalPlaylist;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.event.EventSuperFeatured;
import com.lanrodex.arifzefen.fragment.AZArtistDetailFragment;
import com.lanrodex.arifzefen.fragment.AZSongsFragment;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuperFeaturedGalleryAdapter extends BaseAdapter {

    /**
     * Reference banner size used by getResize to keep a 320:131 aspect ratio.
     */
    final static Point DEFAULT_IMAGE_SIZE = new Point(320, 131);

    final Gallery mSuperFeaturedGallery;
    final LayoutInflater inflater;

    List<GlobalPlaylist> superFeaturedItems;

    int height = 0;

    public SuperFeaturedGalleryAdapter(Gallery superFeaturedGallery) {
        this.mSuperFeaturedGallery = superFeaturedGallery;
        inflater = (LayoutInflater) superFeaturedGallery.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The empty list is set before setAdapter, so getCount is 0 until the first event arrives.
        loadInitialSuperFeatured();

        mSuperFeaturedGallery.setAdapter(this);
    }

    @Subscribe
    public void onSuperFeaturedUpdated(EventSuperFeatured event) {
        // The event's list is used as it comes; a null list makes getCount return 0, but getView
        // and itemClicked must then not be called.
        superFeaturedItems = event.superFeatured;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return superFeaturedItems != null ? superFeaturedItems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return superFeaturedItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.az_super_featured_item, null);
        }

        final GlobalPlaylist featured = superFeaturedItems.get(i);
        view.setTag(featured);

        final View loadingView =  view.findViewById(R.id.progress);
        // Shown on every bind because a recycled view may have had it hidden for a previous item.
        loadingView.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

        // An art URL that is null, empty or only whitespace loads the bundled default banner
        // directly and hides the spinner.
        if (featured.getAlbumArt() == null || featured.getAlbumArt().trim().length() == 0) {
            loadingView.setVisibility(View.GONE);
            Picasso.with(mSuperFeaturedGallery.getContext()).load(R.drawable.default_superfeatured).into(imageView);
        } else {
            // The default banner is the placeholder while loading, and both success and error hide
            // the spinner.
            Picasso.with(mSuperFeaturedGallery.getContext()).load(featured.getAlbumArt()).placeholder(R.drawable.default_superfeatured).into(imageView, new Callback() {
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

        return view;
    }

    private void loadInitialSuperFeatured() {
        superFeaturedItems = new ArrayList<GlobalPlaylist>();
    }

    private Point getResize() {
        final int newWidthSize = mSuperFeaturedGallery.getWidth();
        // The height scales with the gallery width at 131/320; for example, a 640-pixel-wide
        // gallery gives 131*640/320 = 262. Integer division rounds down, and a width of 0 gives a
        // height of 0.
        final int newHeightSize = DEFAULT_IMAGE_SIZE.y * newWidthSize / DEFAULT_IMAGE_SIZE.x;

        return new Point(newWidthSize, newHeightSize);
    }

    public void itemClicked(int i, Activity context) {

        final GlobalPlaylist featured = superFeaturedItems.get(i);
        final Artist artist = featured.getArtist();
        final List<Song> songs = featured.getSongs();

        // The source records the device class, giving super_featured_tablet or
        // super_featured_phone.
        Map<String, String> eventParams = AZUtility.getMap("source", "super_featured_" + (AZGlobals.sharedInstance().isTablet() ? "tablet" : "phone"));
        eventParams.put("title", featured.getTitle());
        eventParams.put("subtitle", featured.getSubtitle());

        // An artist takes precedence over songs, so a playlist that has both opens the artist
        // page.
        if (artist != null) {
            EventPresentFragment.Instance(AZArtistDetailFragment.newInstance(artist)).publish();
            eventParams.put("type", "artist");
        } else if (songs != null && songs.size() > 0) {
            eventParams.put("type", "songs");
            EventPresentFragment.Instance(AZSongsFragment.newInstance(featured.getTitle(), songs)).publish();
        } else {
            // With neither an artist nor any songs, the toast appears and the event is still
            // logged, without a type.
            Toast.makeText(context, "Sorry, there was an error displaing this content. Try again", Toast.LENGTH_LONG).show();
        }

        FlurryAgent.logEvent("featured", eventParams);
    }
}
