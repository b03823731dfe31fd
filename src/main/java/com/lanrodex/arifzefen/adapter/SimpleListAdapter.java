/*
 * Binds a list of SimpleListData items to rows built from a layout the caller chooses; the title
 * and cell views must be present, and the other views are optional. Each row's views are found
 * once and cached in a holder stored as the view's tag. getView then fills the title, subtitle and
 * image, and hides the swipe-revealed remove container. The image comes from, in order of
 * precedence, an in-memory bitmap, a URL loaded by Picasso behind a progress spinner, or a default
 * drawable; if none applies, the image is hidden. Touches on the cell go through a
 * GestureDetector: a horizontal swipe shows the remove control, and a tap or long press calls the
 * item's click handler, each only when the item allows it.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.common.event.GestureHandler;
import com.lanrodex.common.util.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SimpleListAdapter extends ArrayAdapter<SimpleListData> {

    /**
     * Log tag for failures when binding an image.
     */
    private final static String TAG = "com.lanrodex.zikister.SIMPLE_LIST_ADAPTER";

    /**
     * The constructor always replaces this default with viewResourceId.
     */
    protected int resourceId = R.layout.az_simple_cell_a;
    private LayoutInflater inflater;

    public SimpleListAdapter(Context context, int viewResourceId, int textViewResourceId, List<? extends SimpleListData> objects, LayoutInflater inflater) {
        // The caller's list is copied into an array, so later changes to that list do not reach
        // the adapter; textViewResourceId goes to ArrayAdapter, but getView below never uses it.
        super(context, viewResourceId, textViewResourceId, objects.toArray(new SimpleListData[objects.size()]));
        this.inflater = inflater;
        resourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final SimpleListData cellData = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
            // The holder is attached only when a row is first inflated; a recycled view already
            // carries one, so the tag must hold nothing else.
            convertView.setTag(new SimpleListViewContainer(convertView));
        }
        final SimpleListViewContainer holder = (SimpleListViewContainer) convertView.getTag();

        TextView titleTextView = holder.getTitleTextView();
        TextView subtitleTextView = holder.getSubtitleTextView();
        ImageView imageView = holder.getImageView();
        View cellView = holder.getCell();
        final View progressBar = holder.getProgressBar();

        // A null title shows as empty text, so a recycled row does not keep its previous title.
        titleTextView.setText(cellData.getTitle() != null ? cellData.getTitle() : "");

        // Layouts without a subtitle view skip this step; a null subtitle hides the view with
        // GONE.
        if (cellData.getSubtitle() != null && subtitleTextView != null) {
            subtitleTextView.setText(cellData.getSubtitle());
            subtitleTextView.setVisibility(View.VISIBLE);
        } else if (subtitleTextView != null) {
            subtitleTextView.setVisibility(View.GONE);
        }

        // The spinner starts visible, and each image branch below hides it once its image has
        // settled.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        // A recycled row drops its remove control and any load still pending for its old item.
        holder.setRemoveButtonVisibility(false);
        if (imageView != null)
            Picasso.with(getContext()).cancelRequest(imageView);

        if (cellData.getImage() != null && imageView != null) {
            // If setting the bitmap throws, the error is logged and binding continues, but the
            // spinner stays visible.
            try {
                imageView.setImageBitmap(cellData.getImage());
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to load image for cell", e);
            }
        } else if (cellData.getImageUrl() != null && imageView != null) {
            // With no progress bar, no callback is needed; with one, both success and error hide
            // it.
            if (progressBar == null) {
                Picasso.with(getContext()).load(cellData.getImageUrl()).placeholder(R.drawable.default_icon_art).into(imageView);
            } else {
                Picasso.with(getContext()).load(cellData.getImageUrl()).placeholder(R.drawable.default_icon_art).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            // Shown at once, so the placeholder is visible while the URL loads.
            imageView.setVisibility(View.VISIBLE);
        } else if (cellData.showsDefaultImage() && imageView != null) {
            imageView.setImageResource(R.drawable.default_icon_art);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else if (imageView != null) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        // Swipe-to-remove and click gesture handling
        final GestureDetector gd = new GestureDetector(new GestureHandler(cellView) {

            // A horizontal swipe only reveals the remove container; the item is removed only
            // through the remove button.
            @Override
            public void onHorizontalSwipe(View view) {
                if (cellData.supportsGesture()) {
                    holder.setRemoveButtonVisibility(true);
                }
            }

            @Override
            public void onClick(View view) {
                if (cellData.supportsClick()) {
                    cellData.handleClick();
                }
            }

            // A long press is handled the same way as a tap.
            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (cellData.supportsClick()) {
                    cellData.handleClick();
                }
            }
        });

        // A new detector and touch listener are made on every bind and replace the old ones, so
        // gestures always act on the item now bound; the cell consumes a touch only when the
        // detector reports it handled.
        cellView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });

        if (holder.getRemoveButton() != null) {
            holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The container is hidden before handleRemoveGuesture runs, so the row is
                    // already reset when the item handles the removal.
                    holder.setRemoveButtonVisibility(false);
                    cellData.handleRemoveGuesture();
                }
            });
        }

        if (holder.getRemoveView() != null) {
            // A tap on the container itself dismisses it without removing the item.
            holder.getRemoveView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    holder.setRemoveButtonVisibility(false);
                }
            });
        }

        return convertView;
    }

    //this class caches our elements
    static class SimpleListViewContainer {

        /**
         * Row root; every lookup below searches under it.
         */
        protected View rowView;

        protected ImageView imageView = null;
        protected TextView titleTextView = null;
        protected TextView subtitleTextView = null;
        protected View disclosureIndicatorView = null;
        protected ProgressBar progressBar = null;
        protected View cell = null;

        protected View removeView = null;
        protected Button removeButton = null;

        public SimpleListViewContainer(View rowView) {
            this.rowView = rowView;
        }

        /**
         * Each getter looks its view up on the first call and caches it; a view missing from the
         * layout stays null and is searched for again on every later call.
         */
        public View getCell() {
            if (cell == null) {
                cell = rowView.findViewById(R.id.cell);
            }

            return cell;
        }

        public ImageView getImageView() {
            if (imageView == null)
                imageView = (ImageView) rowView.findViewById(R.id.image_view);
            return imageView;
        }

        public ProgressBar getProgressBar() {
            if (progressBar == null)
                progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            return progressBar;
        }

        public TextView getTitleTextView() {
            if (titleTextView == null)
                titleTextView = (TextView) rowView.findViewById(R.id.title);
            return titleTextView;
        }

        public TextView getSubtitleTextView() {
            if (subtitleTextView == null)
                subtitleTextView = (TextView) rowView.findViewById(R.id.subtitle);
            return subtitleTextView;
        }

        public View getDisclosureIndicatorView() {
            if (disclosureIndicatorView == null)
                disclosureIndicatorView = rowView.findViewById(R.id.disclosure_indicator);
            return disclosureIndicatorView;
        }

        public View getRemoveView() {

            if (removeView == null) {
                removeView = rowView.findViewById(R.id.remove_container);
                // Dithering is turned on for the container's background the first time the
                // container is found, which requires the container to have a background drawable.
                if (removeView != null)
                    removeView.getBackground().setDither(true);
            }

            return removeView;
        }

        public Button getRemoveButton() {
            if (removeButton == null) {
                removeButton = (Button) rowView.findViewById(R.id.remove_button);
            }
            return removeButton;
        }

        /**
         * Does nothing in layouts without a remove container.
         */
        public void setRemoveButtonVisibility(boolean visible) {
            if (getRemoveView() != null)
                getRemoveView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
