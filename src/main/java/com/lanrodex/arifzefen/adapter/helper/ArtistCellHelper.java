/*
 * Binds one artist to a list cell. The constructor looks up the image, title, subtitle and spinner
 * views inside the given container once, and the setters write text or load an image into those
 * views. setImage manages the spinner from the start of a load to its end, and the artist is kept
 * only so callers can read it back.
 */
package com.lanrodex.arifzefen.adapter.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.data.Artist;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ArtistCellHelper {
    final View container;
    public final Artist artist;

    final ImageView imageView;
    final TextView titleTextView;
    final TextView subtitleTextView;
    final ProgressBar progressBar;

    long duration = 333;

    public ArtistCellHelper(View container, Artist artist) {
        this.container = container;
        this.artist = artist;

        // Each lookup searches only the container's subtree, so the cell layout must hold these
        // four ids.
        imageView = (ImageView) findViewById(R.id.image_view);
        titleTextView = (TextView) findViewById(R.id.title);
        subtitleTextView = (TextView) findViewById(R.id.subtitle);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    public Artist getArtist() {
        return artist;
    }

    public void setImageLoadingVisible(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setImage(String url, Context context) {
        // A null url hides the spinner and leaves the image view showing whatever it already had.
        if (url == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            // The spinner is turned on before the load starts, so it stays up until Picasso calls
            // back.
            progressBar.setVisibility(View.VISIBLE);

            // Picasso shows the default art while fetching; both success and error hide the
            // spinner again.
            Picasso.with(context).load(url).placeholder(R.drawable.default_icon_art).into(imageView, new Callback() {
                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setTitle(String value) {
        titleTextView.setText(value);
    }

    public void setSubtitle(String value) {
        subtitleTextView.setText(value);
    }

    private View findViewById(int res) {
        return this.container.findViewById(res);
    }
}
