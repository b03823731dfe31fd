/*
 * Lists songs under a top bar with play-all, add-all, share and save-to-playlist actions. Each
 * action works by publishing events that other components handle. A modal instance skips the
 * header layout and closes itself after play, add or save. Saving needs a logged-on user: if there
 * is none, it shows a sign-in modal whose callback shows the save-playlist modal once login or
 * registration completes.
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.adapter.SongListAdapter;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventHideModalFragment;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventPlayRequest;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.common.fragment.AZBaseFragment;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AZSongsFragment extends AZBaseFragment {

    private static final String TAG = "com.lanrodex.zikister.SONGS_FRAGMENT";
    List<Song> songs;
    ListView listView;
    /**
     * Set only by newModalInstance; it decides whether the header is built and whether actions
     * close the fragment.
     */
    boolean willPresentModally = false;
    
    public static AZSongsFragment newInstance(String title, List<Song> songs) {
        AZSongsFragment fragment = new AZSongsFragment();
        fragment.title = title;
        fragment.songs = songs;
        return fragment;
    }
    
    public static AZSongsFragment newModalInstance(String title, List<Song> songs) {
        AZSongsFragment fragment = newInstance(title, songs);
        fragment.willPresentModally = true;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainerView = inflater.inflate(R.layout.az_songs_fragment, container, false);

        listView = (ListView) findViewById(android.R.id.list);
        
        if (songs == null) {
            // this is a bad use case -- never attempt to show an empty list of songs
            Logger.e(TAG,"This is a bad use case -- never attempt to show empty list of songs");
            // From here on songs is never null, so the adapter and the share action always get a
            // list.
            songs = new ArrayList<Song>();
        }
        listView.setAdapter(new SongListAdapter(getActivity(), songs, inflater));
        listView.setFastScrollEnabled(true);

        setupTopBar();
        
        if (!willPresentModally) {
            // Modal instances skip the header layout.
            setupHeaderLayout(title);        
        }
              
        return mContainerView;        
    }

    private void setupTopBar() {
        
        View play = findViewById(R.id.play_all);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play immediately and show now playing
                if (songs != null && songs.size() > 0) {
                    // Queues the songs to play at once, logs the interaction and opens the
                    // now-playing view, while add-all uses false to append instead.
                    EventPlayRequest.Play(songs, true).publish();
                    EventInteraction.AZInteractionType.PlayAll.publish();
                    EventSlidingMenu.newInstance(
                            AZTopActivity.ViewMode.NOWPLAYING_SHOW).publish();
                }
                // A modal instance closes even when there were no songs to play.
                if (willPresentModally) {
                    EventHideModalFragment.Instance(AZSongsFragment.this).publish();
                }
            }
        });
        
        View add = findViewById(R.id.add_all);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // append to the queue
                if (songs != null && songs.size() > 0) {
                    EventPlayRequest.Play(songs, false).publish();
                    EventInteraction.AZInteractionType.AddAll.publish();                    
                }
                if (willPresentModally) {
                    EventHideModalFragment.Instance(AZSongsFragment.this).publish();
                }
            }
        });
        
        View share = findViewById(R.id.share_all);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing has no empty check and does not close a modal instance.
                SocialConnect.shareSongs(getActivity(), songs);
                EventInteraction.AZInteractionType.SharePlaylist.publish();
            }
        });
        
        View save = findViewById(R.id.save_all);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal closes before the login check, so it is gone before either the sign-in
                // or the save modal is shown.
                if (willPresentModally) {
                    // dismiss the modal fragment
                    EventHideModalFragment.Instance(AZSongsFragment.this).publish();
                }
                if (!UserManager.sharedUserManager().userLoggedOn()) {
                    AZToast.presentLong(getActivity(),
                            "Please login to save songs in a playlist");

                    // sign-in intro
                    AZOnboardingFragment.OnboardingInitiatorCallback callback = new AZOnboardingFragment.OnboardingInitiatorCallback() {
                        // Only completed login or registration goes on to the save prompt; any
                        // other onboarding event is ignored.
                        @Override
                        public void onOnboardingEvent(EventOnboarding.OnboardingEventType event) {
                            if (event == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED ||
                                event == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                // present the prompt for saving to playlist
                                AZSavePlaylistFragment fragment =
                                        AZSavePlaylistFragment.newInstance(songs);
                                EventPresentModalFragment.
                                  Instance(fragment, "Add/Create Playlist", "Save",                                      
                                           fragment.getActionClickListener()).publish();
                                EventInteraction.AZInteractionType.SavePlaylist.publish();
                            }
                        }                        
                    };
                    // Shows the sign-in flow as a modal with the callback above attached.
                    AZOnboardingFragment onboarding
                       = AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN,
                                                          callback);
                    EventPresentModalFragment.
                         Instance(onboarding, "Login to " + Build.APP_DISPLAY_NAME).publish();                    
                } else {
                    
                    // For a logged-on user the save modal is shown directly, and its Save button
                    // runs the new fragment's own listener, which does the actual save.
                    AZSavePlaylistFragment fragment = AZSavePlaylistFragment.newInstance(songs);
                    EventPresentModalFragment.
                            Instance(fragment, "Add/Create Playlist", "Save",                                      
                                     fragment.getActionClickListener()).publish();
                    EventInteraction.AZInteractionType.SavePlaylist.publish();
                }
            }
        });
    }
    
}
