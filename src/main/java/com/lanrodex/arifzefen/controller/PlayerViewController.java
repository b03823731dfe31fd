/*
 * Drives the now-playing screen: it binds the layout's views, wires their click and seek listeners
 * to the shared Player, and mirrors the Player's callbacks back into labels, artwork, icons and
 * progress bars. The constructor runs setup, which runs init first so every view field is found
 * before any listener uses it. Only after that does setup register this object as a player
 * listener, a progress listener and an app bus subscriber. User actions go out as direct Player
 * calls, some handed to AsyncHelper.perform, or as published events for analytics, modal
 * fragments, the sliding menu and external links. Mode and track changes also start, stop or
 * restart a notification service through one shared Intent, and destroy undoes the registrations
 * made in setup.
 */
package com.lanrodex.arifzefen.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrodex.arifads.AdViewController;
import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.adapter.NowPlayingQueueAdapter;
import com.lanrodex.arifzefen.adapter.NowplayingOverflowControlAdapter;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.audio.VolumeControl;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventOpenExternalLink;
import com.lanrodex.arifzefen.event.EventPlayRequest;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment;
import com.lanrodex.arifzefen.fragment.AZSavePlaylistFragment;
import com.lanrodex.arifzefen.service.PlayerNotificationService;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.Logger;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the shared Player for track, queue, play mode, repeat, shuffle and progress changes
 * and redraws the now-playing views from them. It also reacts to play requests arriving on the app
 * bus.
 */
public class PlayerViewController extends BaseViewController implements Player.PlayerListener, Player.PlayProgressListener {

    /**
     * Used only as the log tag when repeatModeChanged receives a null mode.
     */
    private static final String TAG = "com.lanrodex.zikister.PLAYER_VIEW_CONTROLLER";

    /**
     * Flips between the two faces of the queue/now-playing link button; it is flipped in step with
     * coverQueueFlipper on every tap.
     */
    ViewFlipper nowplayingQueueLinkFlipper;
    ImageView queueLinkImageView;

    View cover;
    ImageView coverImageView;
    ProgressBar coverImageLoading;

    View albumArtLinkContainer;
    ImageView albumArtLinkImageView;
    ProgressBar albumArtLinkProgressBar;

    View nowplayingTopControlsContainer;
    TextView artistName;
    TextView trackName;
    TextView albumName;

    View nowplayingControls;
    View repeat;
    ImageView repeatImageView;
    View shuffle;
    ImageView shuffleImageView;

    ListView list;

    /**
     * Holds the queue controls and the now-playing controls; it slides once per tap on the queue
     * link, in step with the other two flippers.
     */
    ViewFlipper queueNowplaingControlFlipper;
    /**
     * Child 0 is the cover; the queue link's click handler relies on this to tell which face was
     * showing before the flip.
     */
    ViewFlipper coverQueueFlipper;

    View bottomControls;
    View bottomContainer;
    View navigationBar;
    View back;

    View queueControls;

    View clearQueue;
    View saveQueue;
    View shareQueue;

    View shareSong;
    View overflowSong;

    View buySong;
    ImageView buySongImageView;

    View likeSong;
    TextView likeCountSong;
    ImageView likeImageView;

    Button playPauseButton;
    Button nextButton;
    SeekBar volumeSeekBar;

    TextView timePlayed;
    TextView timeRemaining;

    ProgressBar seekProgressBar;

    /**
     * Records the state last asked of setOverflowHidden, starting hidden. Its overflow button
     * passes the negation of this value, so the flag must follow every call for the toggle to stay
     * in step.
     */
    boolean overflowContorlHidden = true;
    GridView hiddenControlsGridView;

    // Adaptive player notification
    Intent playerNotificationServiceIntent;

    /**
     * All wiring happens here through setup, so a controller built any other way would have no
     * listeners and no Player registration.
     */
    public PlayerViewController(final Activity activity, final View container) {
        super(activity, container);
        setup();
    }

    /**
     * Each call builds a controller whose setup registers it with the shared Player and the app
     * bus; those registrations last until destroy is called on that instance.
     */
    public static void Initialize(Activity activity, View container) {
        sharedInstance = new PlayerViewController(activity, container);
    }

    /**
     * Looks up every view in containerView and so must run before any listener or Player callback
     * touches a field. A layout without one of these ids would leave that field null and fail
     * later, at first use.
     */
    private void init() {
        //navigation bar
        navigationBar = containerView.findViewById(R.id.navigation_bar);

        //back
        back = containerView.findViewById(R.id.back);

        //artist name
        artistName = (TextView) containerView.findViewById(R.id.artist_name);

        //track name
        trackName = (TextView) containerView.findViewById(R.id.track_name);

        //album name
        albumName = (TextView) containerView.findViewById(R.id.album_name);

        //queue_link_flipper
        nowplayingQueueLinkFlipper = (ViewFlipper) containerView.findViewById(R.id.nowplaying_queue_link_flipper);

        //queue_link_image_view (entry point to the queue or the nowplaying)
        queueLinkImageView = (ImageView) containerView.findViewById(R.id.queue_link_image_view);

        //album_art_link_container
        albumArtLinkContainer = containerView.findViewById(R.id.album_art_link_container);

        //album_art_link_image_view
        albumArtLinkImageView = (ImageView) containerView.findViewById(R.id.album_art_link_image_view);

        //album_art_link_progress_bar
        albumArtLinkProgressBar = (ProgressBar) containerView.findViewById(R.id.album_art_link_progress_bar);

        //cover / queue flipper
        coverQueueFlipper = (ViewFlipper) containerView.findViewById(R.id.cover_queue_flipper);

        //cover
        cover = containerView.findViewById(R.id.cover);

        //cover_image_view
        coverImageView = (ImageView) containerView.findViewById(R.id.cover_image_view);

        //cover_image_loading
        coverImageLoading = (ProgressBar) containerView.findViewById(R.id.cover_image_loading);

        //nowplaying_top_controls_container
        nowplayingTopControlsContainer = containerView.findViewById(R.id.nowplaying_top_controls_container);

        //time_played
        timePlayed = (TextView) containerView.findViewById(R.id.time_played);

        //seek_progress_bar
        seekProgressBar = (ProgressBar) containerView.findViewById(R.id.seek_progress_bar);

        //time_remaining
        timeRemaining = (TextView) containerView.findViewById(R.id.time_remaining);

        //bottom_controls
        bottomControls = containerView.findViewById(R.id.bottom_controls);

        //queue_nowplaying_control_flipper
        queueNowplaingControlFlipper = (ViewFlipper) containerView.findViewById(R.id.queue_nowplaying_control_flipper);

        //queue_controls
        queueControls = containerView.findViewById(R.id.queue_controls);

        //clear_queue
        clearQueue = containerView.findViewById(R.id.clear_queue);

        //save_queue
        saveQueue = containerView.findViewById(R.id.save_queue);

        //share_queue
        shareQueue = containerView.findViewById(R.id.share_queue);

        //nowplaying_controls
        nowplayingControls = containerView.findViewById(R.id.nowplaying_controls);

        //repeat image
        repeatImageView = (ImageView) containerView.findViewById(R.id.repeat_image_view);

        //repeat
        repeat = containerView.findViewById(R.id.repeat);

        //shuffle image
        shuffleImageView = (ImageView) containerView.findViewById(R.id.shuffle_image_view);

        //shuffle
        shuffle = containerView.findViewById(R.id.shuffle);

        //list
        list = (ListView) containerView.findViewById(android.R.id.list);

        //bottom_container
        bottomContainer = containerView.findViewById(R.id.bottom_container);

        //buy_song
        buySong = containerView.findViewById(R.id.buy_song);

        //buy_song_image_view
        buySongImageView = (ImageView) containerView.findViewById(R.id.buy_song_image_view);

        //share_song
        shareSong = containerView.findViewById(R.id.share_song);

        //overflow_song
        overflowSong = containerView.findViewById(R.id.overflow_song);

        //likeSong
        likeSong = containerView.findViewById(R.id.like_song);

        //likeCountSong
        likeCountSong = (TextView) containerView.findViewById(R.id.like_count_song);

        //likeImageView
        likeImageView = (ImageView) containerView.findViewById(R.id.like_image_view);

        //playpause Bbutton
        playPauseButton = (Button) containerView.findViewById(R.id.play_pause_button);

        //nextButton
        nextButton = (Button) containerView.findViewById(R.id.next_button);

        //volumeSeekBar
        volumeSeekBar = (SeekBar) containerView.findViewById(R.id.volume_seek_bar);

        //hidden controls grid view
        hiddenControlsGridView = (GridView) containerView.findViewById(R.id.hidden_controls_gridview);

        // The overflow grid gets its adapter once here; later code only animates it in and out.
        hiddenControlsGridView.setAdapter(new NowplayingOverflowControlAdapter(activity, getInflator()));

        //Adaptive player notification
        playerNotificationServiceIntent = new Intent(activity, PlayerNotificationService.class);


	    // AdMob Banner
	    AdViewController.setup(activity,
			    (RelativeLayout) findViewById(R.id.player_ad_container_view),
			    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    /**
     * True while the user drags the volume bar, so Player volume callbacks do not move the thumb
     * out from under the finger.
     */
    boolean volumeSeekBarBeingAdjusted = false;

    /**
     * Tracks whether the top controls were last faded in or out by a cover tap; it is flipped
     * after each fade starts.
     */
    boolean topControlViewIsVisible = true;

    /**
     * Order matters here: init fills the view fields, the listeners then capture those fields, and
     * the Player and bus registrations come last so no callback arrives before the views exist.
     */
    private void setup() {
        init();

        //set album art image
        Picasso.with(activity).load(R.drawable.default_icon_art).into(albumArtLinkImageView);

        // queueLinkImageView onClick listener
        nowplayingQueueLinkFlipper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before any flip starts, because afterwards the displayed child has changed.
                // If the cover (child 0) was showing, this tap moves to the queue.
                boolean coverShown  = coverQueueFlipper.getDisplayedChild() == 0 ? true : false;
                // flip queue link
                AnimationFactory.flipTransition(nowplayingQueueLinkFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);

                //flip between cover and queue
                AnimationFactory.flipTransition(coverQueueFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);

                //change top queue/nowplaying controls
                AnimationFactory.slide(queueNowplaingControlFlipper, false);

                // Moving to the queue also closes the overflow grid, so it is never left open over
                // the queue.
                if (coverShown) {
                    EventInteraction.AZInteractionType.ShowNowPlayingQueue.publish();
                    setOverflowHidden(true);
                } else {
                    EventInteraction.AZInteractionType.ShowNowPlaying.publish();
                }
            }
        });

        //setup back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the now-playing screen is left to whoever handles this sliding menu event
                // on the bus.
                EventSlidingMenu.newInstance(AZTopActivity.ViewMode.NOWPLAYING_HIDE).publish();
            }
        });

        Picasso.with(activity).load(R.drawable.default_cover_art).into(coverImageView);

        // on cover click listener
        coverImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap fades the top controls the other way over 500 ms. For example, starting
                // visible, the first tap fades them out and sets the flag to false.
                if (! topControlViewIsVisible) {
                    nowplayingTopControlsContainer.startAnimation(AnimationFactory.fadeInAnimation(500L, nowplayingTopControlsContainer, true));
                } else {
                    nowplayingTopControlsContainer.startAnimation(AnimationFactory.fadeOutAnimation(500L, nowplayingTopControlsContainer, true));
                }
                topControlViewIsVisible = !topControlViewIsVisible;
            }
        });

        // on repeat click listener
        repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the repeat mode enum for its next value, so the cycle order lives in
                // Player.RepeatModeEnum. The icon is set in repeatModeChanged, not here.
                Player.sharedPlayer().setRepeatMode(Player.sharedPlayer().getRepeatMode().next());

                EventInteraction.AZInteractionType.Repeat.publish();
            }
        });

        // on shuffle click listener
        shuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Player.sharedPlayer().toggleShuffle();
                // Reads isShuffleOn after toggling, so the stored value is the new state, 1 for on
                // and 0 for off.
                AZGlobals.sharedInstance().setValue("shuffleMode", Player.sharedPlayer().isShuffleOn() ? 1 : 0);

                EventInteraction.AZInteractionType.Shuffle.publish();
            }
        });

        // share
        shareSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song s = Player.sharedPlayer().getCurrentSong();
                // With no current song the tap does nothing and publishes no event.
                if (s != null) {
                    SocialConnect.shareSong(activity, s);
	                EventInteraction.AZInteractionType.ShareSong.publish();
                }
            }
        });

        //overflow
        overflowSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the recorded state, so repeated taps open and close the
                // grid in turn.
                setOverflowHidden(!overflowContorlHidden);
            }
        });

        // buy
        buySong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song s = Player.sharedPlayer().getCurrentSong();
                if (s != null) {
                    String url = s.getVendor();
                    // A null or whitespace-only vendor URL makes the tap a no-op. This matches the
                    // disabled cart icon that currentTrackChanged shows for such songs.
                    if ((url != null) && (url.trim().length() != 0)) {
                        EventOpenExternalLink.newInstance(url).publish();
	                    EventInteraction.AZInteractionType.Buy.publish();
                        // The analytics map turns ids and the name into strings by concatenation,
                        // so a null name is logged as the text "null"; the buy URL goes in as it
                        // is.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("source", "android_nowplaying");
                        params.put("song_id", "" + Player.sharedPlayer().getCurrentSong().getId());
                        params.put("artist_id", "" + Player.sharedPlayer().getCurrentSong().getArtistId());
                        params.put("song_name", "" + Player.sharedPlayer().getCurrentSong().getName());
                        params.put("buy_url", Player.sharedPlayer().getCurrentSong().getVendor());
                        FlurryAgent.logEvent("track_buy", params);
                    }
                }
            }
        });

        // like
        likeSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Held final so the login callback below likes this exact song, even if the track
                // changes while the sign-in fragment is open.
                final Song song = Player.sharedPlayer().getCurrentSong();

                if (song != null) {
                    // Logged-out users get a toast and the sign-in fragment. The like happens only
                    // if that fragment reports a completed login or registration; any other event
                    // leaves the song untouched.
                    if (! UserManager.sharedUserManager().userLoggedOn()) {
                        AZToast.presentLong(activity, "Please login to like a song");
                        EventPresentModalFragment.Instance(AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN, new AZOnboardingFragment.OnboardingInitiatorCallback() {
                            @Override
                            public void onOnboardingEvent(EventOnboarding.OnboardingEventType event) {
                                if (event == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED || event == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                    // Only the thumb icon is refreshed after toggling;
                                    // likeCountSong keeps the count set in currentTrackChanged.
                                    song.toggleLike(activity);
                                    if (song.isUserLiked()) {
                                        likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_selected);
                                    } else {
                                        likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_light);
                                    }

                                    EventInteraction.AZInteractionType.Like.publish();
                                    //Flurry
                                    FlurryAgent.logEvent("interaction", AZUtility.getMap(new String[]{"action", "source"}, new String[]{"like", "nowplaying"}));
                                }
                            }
                        }), "Login to " + Build.APP_DISPLAY_NAME).publish();
                    } else {
                        // The logged-in path runs the same toggle, icon update and analytics as
                        // the callback above, but at once.
                        song.toggleLike(activity);
                        if (song.isUserLiked()) {
                            likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_selected);
                        } else {
                            likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_light);
                        }

                        EventInteraction.AZInteractionType.Like.publish();
                        //Flurry
                        FlurryAgent.logEvent("interaction", AZUtility.getMap(new String[]{"action", "source"}, new String[]{"like", "nowplaying"}));

                    }
                }
            }
        });

        //setup share
        shareQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Song> songs = Player.sharedPlayer().getQueue();
                // A null or empty queue shares nothing, so no share event is published for an
                // empty list.
                if ((songs != null) && (songs.size() > 0)) {
                    SocialConnect.shareSongs(activity, songs);
	                EventInteraction.AZInteractionType.SharePlaylist.publish();
                }
            }
        });

        // save
        saveQueue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<Song> songs = Player.sharedPlayer().getQueue();
                // Only a null queue is skipped here; an empty list still opens the save fragment,
                // unlike sharing.
                if (songs != null) {
                    if (! UserManager.sharedUserManager().userLoggedOn()) {
                        AZToast.presentLong(activity, "Please login to save songs in a playlist");
                        EventPresentModalFragment.Instance(AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN, new AZOnboardingFragment.OnboardingInitiatorCallback() {

                            @Override
                            public void onOnboardingEvent(EventOnboarding.OnboardingEventType event) {
                                // The queue captured at tap time is what gets saved after login,
                                // even if the queue changes while the user signs in.
                                if (event == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED || event == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                    AZSavePlaylistFragment fragment = AZSavePlaylistFragment.newInstance(songs);
                                    EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();
	                                EventInteraction.AZInteractionType.SavePlaylist.publish();
                                }
                            }
                        }), "Login to " + Build.APP_DISPLAY_NAME).publish();
                    } else {
                        AZSavePlaylistFragment fragment = AZSavePlaylistFragment.newInstance(songs);
                        EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();
	                    EventInteraction.AZInteractionType.SavePlaylist.publish();
                    }
                }
            }
        });

        // clear queue
        clearQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through AsyncHelper.perform rather than running inline in the
                // click handler; the queue list is redrawn by the Player's callbacks, not here.
                AsyncHelper.perform(new Runnable() {
                    @Override
                    public void run() {
                        Player.sharedPlayer().clear();

                        EventInteraction.AZInteractionType.ClearQueue.publish();
                    }
                });


            }
        });

        //playPauseButton listener
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //start play (async)
                AsyncHelper.perform(new Runnable() {

                    @Override
                    public void run() {
                        // Read before the toggle so the published event matches the action taken:
                        // any non-idle mode is reported as Pause and an idle one as Play.
                        boolean playing = !Player.sharedPlayer().getPlayMode().isIdle();

                        //toggle play
                        Player.sharedPlayer().togglePlay();

                        if (playing) {
                            EventInteraction.AZInteractionType.Pause.publish();
                        } else {
                            EventInteraction.AZInteractionType.Play.publish();
                        }
                    }
                });
            }
        });

        //next Button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start play (async)
                AsyncHelper.perform(new Runnable() {

                    @Override
                    public void run() {
                        // Advancing the track is left to Player.next; the labels and art follow
                        // through currentTrackChanged.
                        Player.sharedPlayer().next();

                        EventInteraction.AZInteractionType.Next.publish();
                    }
                });

            }
        });

        //seek progress bar
        seekProgressBar.setMax(PROGRESS_BAR_MAX);

        //player property change listeners
        Player.sharedPlayer().getVolumeControl().addVolumeChangeListener(new VolumeControl.VolumeChangeListener() {

            @Override
            public void volumeChanged(float newVolume) {
                // Volume arrives as a fraction and is scaled by 100 and truncated, so 0.37 gives
                // 37 and 0.379 also gives 37.
                if (! volumeSeekBarBeingAdjusted) {
                    volumeSeekBar.setProgress((int) (newVolume * 100));
                }
            }
        });

        // Pairs with the volume listener above: the start and stop callbacks bracket a drag by
        // setting and clearing volumeSeekBarBeingAdjusted, and the Volume event fires once per
        // drag, at release.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeSeekBarBeingAdjusted = false;

                //interaction - volume
                EventInteraction.AZInteractionType.Volume.publish();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeSeekBarBeingAdjusted = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes are pushed to the Player, so the setProgress call in the
                // volume listener does not echo back as a new volume. A progress of 37 becomes
                // 0.37.
                if (fromUser) {
                    Player.sharedPlayer().getVolumeControl().setVolume((float) (progress / 100.d));
                }
            }
        });
        // Registered last, after every view and listener is in place; destroy removes these same
        // registrations.
        Player.sharedPlayer().addPlayerListeners(this);
        Player.sharedPlayer().addPlayProgressListener(this);

        // Subscribing to the app bus is what lets onEventPlayRequest receive play requests.
        AZGlobals.sharedInstance().getAppBus().register(this);
    }

    /**
     * Animates the overflow grid in from or out to the bottom over 250 ms, or only records the
     * flag when the grid is already in the requested state. The flag is set at once, before the
     * animation ends.
     */
    public void setOverflowHidden(boolean hide) {
        // already in the requested state: only record it
        if (((hide) && (hiddenControlsGridView.getVisibility() != View.VISIBLE)) || ((! hide) && (hiddenControlsGridView.getVisibility() == View.VISIBLE))) {
            overflowContorlHidden = hide;
        } else {
            // Reached only when the grid's visibility differs from the request: hiding a visible
            // grid, or showing one that is invisible or gone.
            long animationDuration = 250L;
            if (hide) {
                Animation animation = AnimationFactory.outToBottomAnimation(animationDuration, null);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hiding keeps the grid visible while it slides out and makes it invisible
                        // only when the animation ends.
                        hiddenControlsGridView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hiddenControlsGridView.setVisibility(View.INVISIBLE);
                    }
                });
                hiddenControlsGridView.startAnimation(animation);
            } else {
                Animation animation = AnimationFactory.inFromBottomAnimation(animationDuration, null);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Showing makes the grid visible as the slide-in starts so it is drawn
                        // during the animation.
                        hiddenControlsGridView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hiddenControlsGridView.setVisibility(View.VISIBLE);
                    }
                });
                hiddenControlsGridView.startAnimation(animation);
            }
            overflowContorlHidden = hide;
        }
    }

    /**
     * The seek bar's scale: 1000 steps give a resolution of a tenth of a percent of the track.
     */
    static final int PROGRESS_BAR_MAX = 1000;

    /**
     * Lets the notification service start once per stretch of play; a pause or stop resets it so
     * the next PLAYING starts the service again.
     */
    boolean firstTimePlaying = true;

    @Override
    public void currentTrackChanged(Song s, int index, Player sender) {
        if (s != null) {
            trackName.setText(s.getName());
            artistName.setText(s.getArtistName());
            albumName.setText(s.getAlbumName());

            //cover
            Picasso.with(activity).load(R.drawable.default_cover_art).into(coverImageView);
            // Artwork is reset to the defaults and the spinners hidden before any load, so the
            // previous song's images and spinner state never carry over.
            coverImageLoading.setVisibility(View.INVISIBLE);
            
            //album art icon
            Picasso.with(activity).load(R.drawable.default_icon_art).into(albumArtLinkImageView);
            albumArtLinkProgressBar.setVisibility(View.INVISIBLE);

            if (s.getCoverUrl() != null) {
                coverImageLoading.setVisibility(View.VISIBLE);
                // The cover skips Picasso's memory cache. Both callbacks hide the spinner, so a
                // failed load leaves the placeholder without a spinner.
                Picasso.with(activity).load(s.getCoverUrl()).skipMemoryCache().placeholder(R.drawable.default_cover_art).into(coverImageView, new Callback() {

                            @Override
                            public void onSuccess() {
                                coverImageLoading.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                coverImageLoading.setVisibility(View.INVISIBLE);
                            }
                        });
            }
            // A null URL only sets the placeholder and calls back nothing, so the spinner shows
            // only for a URL.
            albumArtLinkProgressBar.setVisibility(s.getIconUrl() != null ? View.VISIBLE : View.INVISIBLE);
            Picasso.with(activity).load(s.getIconUrl()).placeholder(R.drawable.default_icon_art).into(albumArtLinkImageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            albumArtLinkProgressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            albumArtLinkProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });

            // Unlike the null-song branch, which leaves the thumb icon as it was, a song always
            // sets the icon from its own like state.
            if (s.isUserLiked()) {
                likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_selected);
            } else {
                likeImageView.setImageResource(R.drawable.icon_thumbs_up_g_light);
            }

            int count = s.getLikesCount();
            // A count of zero or less shows nothing; 12 shows "12".
            likeCountSong.setText((count > 0) ? ("" + count) : "");

            String buyUrl = s.getVendor();
            // A null or whitespace-only vendor shows the disabled cart, matching the no-op in the
            // buy click handler.
            if ((buyUrl == null) || (buyUrl.trim().length() == 0)) {
                buySongImageView.setImageResource(R.drawable.icon_shopping_cart_g_disabled);
            } else {
                buySongImageView.setImageResource(R.drawable.icon_shopping_cart_g);
            }

            //cycleplayer notification service to reflect update
            cyclePlayerNotificationService();

        } else {
            // With no song the texts and like count are blanked and the buy icon disabled; the
            // thumb icon keeps its last image and the notification service is not restarted.
            trackName.setText("");
            artistName.setText("");
            albumName.setText("");

            likeCountSong.setText("");
            buySongImageView.setImageResource(R.drawable.icon_shopping_cart_g_disabled);
            //cover
            Picasso.with(activity).load(R.drawable.default_cover_art).into(coverImageView);
            coverImageLoading.setVisibility(View.INVISIBLE);

            //album art icon
            Picasso.with(activity).load(R.drawable.default_icon_art).into(albumArtLinkImageView);
            albumArtLinkProgressBar.setVisibility(View.INVISIBLE);
        }

        // Called for both branches, so the queue view is rebuilt on every track change and not
        // only when the queue itself changes.
        playlistUpdated(sender.getQueue(), sender);
    }

    /**
     * The first switch sets the button art; the second starts or stops the notification service.
     * Modes not named in a switch leave that part unchanged.
     */
    @Override
    public void playModeChanged(final Player.PlayModeEnum newPlayMode, final Player p) {
        switch (newPlayMode) {
            case PLAYING:
            case BUFFERING:
            case TRANSITIONING:
                // Buffering and transitioning count as playing here, so the button offers pause
                // while audio is pending.
                playPauseButton.setBackgroundResource(R.xml.az_pause_button);
                break;
            case PAUSED:
            case STOPPED:
                playPauseButton.setBackgroundResource(R.xml.az_play_button);
                break;
        }

        // Start/stop Adaptive player notification service on first play/pause/stop
        switch (newPlayMode) {
            case PAUSED:
            case STOPPED:
                // For the sequence PLAYING, BUFFERING, PLAYING, PAUSED, PLAYING, the service
                // starts on the first PLAYING, is left alone until PAUSED stops it, and starts
                // again on the last PLAYING.
                stopPlayerNotificationService();
                firstTimePlaying = true;
                break;
            case PLAYING:
                if (firstTimePlaying) {
                    startPlayerNotificationService();
                    firstTimePlaying = false;
                }
                break;
        }

    }

    /**
     * Fetches the LayoutInflater from the activity's system services each time it is called.
     */
    private LayoutInflater getInflator() {
        return (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public void playlistUpdated(final List<Song> newList, Player sender) {
        // A new adapter is built for every update instead of changing the old one, so the list
        // always shows exactly newList.
        final LayoutInflater inflater = getInflator();

        //change queue
        list.setAdapter(new NowPlayingQueueAdapter(activity, R.layout.az_song_queue_cell, R.id.title, newList, inflater));
    }

    @Override
    public void repeatModeChanged(Player.RepeatModeEnum newRepeatMode, Player p) {
        // Stays -1 only on the null path, which logs and returns without touching the icon.
        int resID = -1;
        if (newRepeatMode == null) {
            Logger.e(TAG, "Got a null repeat mode update from " + p);
        } else {
            switch (newRepeatMode) {
                case OFF:
                    resID = R.drawable.icon_av_repeat_none;
                    break;
                case ONE:
                    resID = R.drawable.icon_av_repeat_one;
                    break;
                // Any mode other than OFF and ONE shows the repeat-all icon.
                default:
                    resID = R.drawable.icon_av_repeat_all;
            }
            repeatImageView.setImageResource(resID);
        }
    }

    @Override
    public void shuffleModeChanged(boolean shuffleModeEnabled, Player p) {
        // Redraws the shuffle icon from the new state and changes nothing else.
        shuffleImageView.setImageResource(shuffleModeEnabled ? R.drawable.icon_av_shuffle_enabled : R.drawable.icon_av_shuffle_disabled);
    }
    
    @Override
    public void progress(double secPlayed, double secRemaining, double duration, Player p) {
        // Remaining time is shown with a leading minus sign.
        timePlayed.setText(AZUtility.secondsToString(secPlayed));
        timeRemaining.setText("-" + AZUtility.secondsToString(secRemaining));
        // The fraction played is scaled to PROGRESS_BAR_MAX, so 45 s of 180 s gives 250. With a
        // zero duration the double division yields NaN, which casts to 0, or Infinity, which casts
        // to Integer.MAX_VALUE, and the progress bar clamps that to its max.
        seekProgressBar.setProgress((int) ((secPlayed / duration) * PROGRESS_BAR_MAX));
    }
    
    @Override
    public void bufferingProgress(double progress, Player p) {
        // The buffered fraction is rounded up, so 0.4213 gives 421.3, then 422.
        seekProgressBar.setSecondaryProgress((int) Math.ceil(progress * PROGRESS_BAR_MAX));
    }

    /**
     * The notification service is not stopped here; it is left in whatever state the last play
     * mode set.
     */
    public void destroy() {
        // The bus registration and the player, progress and volume listeners added in setup are
        // undone; this controller adds the only volume listener.
        AZGlobals.sharedInstance().getAppBus().unregister(this);
        Player.sharedPlayer().removePlayerListeners(this);
        Player.sharedPlayer().removePlayProgressListener(this);
        Player.sharedPlayer().getVolumeControl().removeAllVolumeChangeListeners();
    }
    
    @Subscribe
    public void onEventPlayRequest(EventPlayRequest event) {
        switch (event.action) {
            case PLAY:
                // A PLAY request with a null or empty song list is dropped. Otherwise it either
                // replaces the queue or is appended to it, passing true to the Player in both
                // cases.
                if ((event.songs != null) && (event.songs.size() > 0)) {
                    if (event.replace) {
                        Player.sharedPlayer().replaceAll(event.songs, true);
                    } else {
                        Player.sharedPlayer().addAll(event.songs, true);
                    }
                }
                break;
            case PAUSE:
                // A PAUSE request calls stop rather than a pause method.
                Player.sharedPlayer().stop();
                break;
            case CLEAR:
                Player.sharedPlayer().clear();
                break;
        }
    }

    /**
     * Start and stop share one Intent built in init, so they always address the same service.
     */
    private void startPlayerNotificationService() {
        activity.startService(playerNotificationServiceIntent);
    }

    private void stopPlayerNotificationService() {
        activity.stopService(playerNotificationServiceIntent);
    }

    /**
     * Stopping then starting restarts the service; currentTrackChanged does this on each new song.
     */
    private void cyclePlayerNotificationService() {
        stopPlayerNotificationService();
        startPlayerNotificationService();
    }
}
