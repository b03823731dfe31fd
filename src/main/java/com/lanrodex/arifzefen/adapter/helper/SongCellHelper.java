/*
 * Binds one song to a list cell and drives a context menu that slides in over it. The constructor
 * finds the cell's views, starts the menu INVISIBLE and wires its buttons; show, hide and toggle
 * slide it in or out, and resetContextMenu repaints the like and buy icons from the song. Each
 * button publishes an event (play, add, modal fragment or external link) plus an interaction
 * event, and like and save first send a logged-out user through a sign-in modal. The menu's
 * visibility is the only open or closed state.
 */
package com.lanrodex.arifzefen.adapter.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventOpenExternalLink;
import com.lanrodex.arifzefen.event.EventPlayRequest;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment;
import com.lanrodex.arifzefen.fragment.AZSavePlaylistFragment;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.Map;

public class SongCellHelper {
    final View container;
    public final Song song;
    /**
     * Kept for the menu handlers (sharing, toasts, toggling likes); setImage uses the context it
     * is passed instead.
     */
    final Context context;

    final ImageView imageView;
    final TextView titleTextView;
    final TextView subtitleTextView;
    final TextView countTextView;
    final ProgressBar progressBar;

    /**
     * Overlay holding the play, add, share, like, save and buy buttons; its VISIBLE state is what
     * toggleContextMenu, hideContextMenu and isContextMenuVisible read.
     */
    final View contextMenu;

    /**
     * Length handed to both slide animations of the context menu.
     */
    long duration = 333;

    public SongCellHelper(Context context, View container, Song song) {
        this.context = context;
        this.container = container;
        this.song = song;

        imageView = (ImageView) findViewById(R.id.image_view);
        titleTextView = (TextView) findViewById(R.id.title);
        subtitleTextView = (TextView) findViewById(R.id.subtitle);
        countTextView = (TextView) findViewById(R.id.like_count);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        contextMenu = findViewById(R.id.context_menu_container);
        // INVISIBLE rather than GONE keeps the menu hidden but still laid out; any state other
        // than VISIBLE counts as closed.
        contextMenu.setVisibility(View.INVISIBLE);

        // The listeners read this helper's final song field, so binding the container to another
        // song means building a new helper, which replaces them.
        setupContextMenu();
    }

    public Song getSong() {
        return song;
    }

    //region Image management.
    public void setImageLoadingVisible(boolean flag) {
        // Lets the caller show the spinner before setImage, which itself only ever hides it.
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setImage(String url, Context context) {
        // A null url only hides the spinner; the image view keeps its current picture.
        if (url == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Picasso shows the default art while loading and hides the spinner on either outcome.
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
    //endregion

    public void setTitle(String value) {
        titleTextView.setText(value);
    }

    public void setSubtitle(String value) {
        subtitleTextView.setText(value);
    }

    public void setLikeCount(int value) {
        // Concatenating with an empty string turns the int into its decimal text, e.g. 42 becomes
        // "42"; setText(int) would instead treat the number as a string resource id.
        countTextView.setText(value + "");
    }

    //region Context menu
    public void showContextMenu() {
        // Slides in from the right; it runs even if the menu is already open, replaying the slide.
        Animation animation = AnimationFactory.inFromRightAnimation(duration, null);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                contextMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the slide starts, not only when it ends, so the menu is drawn
                // while it moves in.
                contextMenu.setVisibility(View.VISIBLE);
            }
        });

        contextMenu.startAnimation(animation);
    }

    public void resetContextMenu() {
        // Within this class it runs only after a like toggle. Like shows the selected icon when
        // the user liked the song, the light one otherwise.
        ImageView like = (ImageView) contextMenu.findViewById(R.id.like);
        if (song.isUserLiked()) {
            like.setImageResource(R.drawable.icon_thumbs_up_g_selected);
        } else {
            like.setImageResource(R.drawable.icon_thumbs_up_g_light);
        }

        String vendor = song.getVendor();
        ImageView buy = (ImageView) contextMenu.findViewById(R.id.buy);
        // Null or whitespace-only vendors get the disabled cart, e.g. "  " trims to length 0; the
        // buy handler ignores taps in the same case.
        if (vendor == null || vendor.trim().length() == 0) {
            buy.setImageResource(R.drawable.icon_shopping_cart_g_disabled);
        } else {
            buy.setImageResource(R.drawable.icon_shopping_cart_g);
        }
    }

    public void hideContextMenu() {
        // Only a VISIBLE menu is animated out. Until the slide ends it still reads as VISIBLE, so
        // isContextMenuVisible and toggleContextMenu treat it as open during that time.
        if (contextMenu.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationFactory.outToRightAnimation(duration, null);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE is set only when the slide-out ends; onAnimationStart keeps it
                    // VISIBLE so the menu stays drawn while leaving.
                    contextMenu.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    contextMenu.setVisibility(View.VISIBLE);
                }
            });

            contextMenu.startAnimation(animation);
        }
    }

    public void toggleContextMenu() {
        // INVISIBLE or GONE opens the menu; VISIBLE closes it.
        if (contextMenu.getVisibility() != View.VISIBLE) {
            showContextMenu();
        } else {
            hideContextMenu();
        }
    }

    public boolean isContextMenuVisible() {
        return contextMenu.getVisibility() == View.VISIBLE ? true : false;
    }

    private void setupContextMenu() {
        // A tap on the overlay itself, outside its buttons, closes the menu.
        this.contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContextMenu();
            }
        });

        this.contextMenu.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true for the play button and false for the add button;
                // both send this song.
                EventPlayRequest.Play(song, true).publish();
                hideContextMenu();

                EventInteraction.AZInteractionType.Play.publish();
            }
        });

        this.contextMenu.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventPlayRequest.Play(song, false).publish();
                hideContextMenu();

                EventInteraction.AZInteractionType.Add.publish();
            }
        });

        this.contextMenu.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is handed to SocialConnect with this helper's context, then the menu
                // closes.
                SocialConnect.shareSong(context, song);
                hideContextMenu();

                EventInteraction.AZInteractionType.ShareSong.publish();
            }
        });

        this.contextMenu.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets a toast and a sign-in modal; the like is applied only if
                // onboarding later reports login or registration completed, and any other event
                // drops it.
                if (!UserManager.sharedUserManager().userLoggedOn()) {
                    AZToast.presentLong(context, "Please login to like a song");

                    AZOnboardingFragment fragment = AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN, new AZOnboardingFragment.OnboardingInitiatorCallback() {
                        @Override
                        public void onOnboardingEvent(EventOnboarding.OnboardingEventType onboardingEventType) {
                            if (onboardingEventType == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED || onboardingEventType == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                // Toggled before resetContextMenu so the like icon is redrawn from
                                // the song's new state.
                                song.toggleLike(context);

                                resetContextMenu();
                                EventInteraction.AZInteractionType.Like.publish();

                                // Same analytics record as the logged-in branch, so likes made
                                // after sign-in are counted the same way.
                                FlurryAgent.logEvent("interaction", AZUtility.getMap(new String[]{"action", "source"}, new String[]{"like", "contextmenu"}));
                            }
                        }
                    });

                    EventPresentModalFragment.Instance(fragment, "Login to " + Build.APP_DISPLAY_NAME).publish();
                } else {
                    song.toggleLike(context);

                    resetContextMenu();
                    EventInteraction.AZInteractionType.Like.publish();

                    FlurryAgent.logEvent("interaction", AZUtility.getMap(new String[]{"action", "source"}, new String[]{"like", "contextmenu"}));
                }

                // Runs right after the modal is published, without waiting for sign-in, so the
                // menu closes in both branches.
                hideContextMenu();
            }
        });

        this.contextMenu.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users must finish login or registration before the playlist modal
                // opens; otherwise nothing is saved.
                if (!UserManager.sharedUserManager().userLoggedOn()) {
                    AZToast.presentLong(context, "Please login to save songs in a playlist");

                    AZOnboardingFragment fragment = AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN, new AZOnboardingFragment.OnboardingInitiatorCallback() {
                        @Override
                        public void onOnboardingEvent(EventOnboarding.OnboardingEventType onboardingEventType) {
                            if (onboardingEventType == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED || onboardingEventType == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                // This inner fragment shadows the sign-in fragment and is built
                                // only once onboarding completes.
                                AZSavePlaylistFragment fragment = AZSavePlaylistFragment.newInstance(song);
                                EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();

                                EventInteraction.AZInteractionType.SaveSong.publish();
                            }
                        }
                    });

                    EventPresentModalFragment.Instance(fragment, "Login to " + Build.APP_DISPLAY_NAME).publish();
                } else {
                    AZSavePlaylistFragment fragment = AZSavePlaylistFragment.newInstance(song);
                    EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();

                    EventInteraction.AZInteractionType.SaveSong.publish();
                }

                hideContextMenu();
            }
        });

        this.contextMenu.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vendor = song.getVendor();
                // With a null or whitespace-only vendor the tap does nothing: no link, no event,
                // and the menu stays open.
                if (vendor != null && vendor.trim().length() != 0) {
                    EventOpenExternalLink.newInstance(vendor).publish();
                    EventInteraction.AZInteractionType.Buy.publish();

                    hideContextMenu();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("source", "context_menu");
                    // Concatenating with "" turns each value into text, so a null name is logged
                    // as "null"; buy_url is non-empty by the check above.
                    params.put("song_id", "" + song.getId());
                    params.put("artist_id", "" + song.getArtistId());
                    params.put("song_name", "" + song.getName());
                    params.put("buy_url", song.getVendor());
                    FlurryAgent.logEvent("track_buy", params);
                }
            }
        });
    }
    //endregion

    private View findViewById(int res) {
        // Searches only inside this cell's container, so each id resolves to this row's own view
        // even when many rows share the layout.
        return this.container.findViewById(res);
    }
}
