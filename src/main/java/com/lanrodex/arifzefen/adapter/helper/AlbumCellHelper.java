/*
 * Binds one album to a list cell. The constructor looks up the image, title, subtitle and spinner
 * views inside the given container once, and the setters then write text or start an image load
 * into those views. The album is held only so callers can read it back.
 */
package com.lanrodex.arifzefen.adapter.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.data.Album;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AlbumCellHelper {
    final View container;
    public final Album album;

    final ImageView imageView;
    final TextView titleTextView;
    final TextView subtitleTextView;
    final ProgressBar progressBar;

    public AlbumCellHelper(View container, Album album) {
        this.container = container;
        this.album = album;

        // Each lookup searches only the container's subtree, so these four ids must exist in the
        // cell layout for the setters to work.
        imageView = (ImageView) findViewById(R.id.image_view);
        titleTextView = (TextView) findViewById(R.id.title);
        subtitleTextView = (TextView) findViewById(R.id.subtitle);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    public Album getAlbum() {
        return album;
    }

    public void setImageLoadingVisible(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setImage(String url, Context context) {
        // A null url only hides the spinner, and the image view keeps whatever it already showed.
        if (url == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Picasso shows the default art while fetching and hides the spinner on success or
            // error; this method never turns the spinner on, so callers use setImageLoadingVisible
            // for that.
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
