/*
 * Main screen of the music app. It builds a sliding layout with a drawer on the left, a
 * now-playing panel on the right and the main fragment pane in the middle. Three overlays sit on
 * top of it: a modal fragment container, a connectivity banner and a full-screen flash ad. The
 * activity registers on the shared app bus, and its Otto @Subscribe handlers then drive fragment
 * changes, modal show and hide, panel modes, the network banner, external links and flash ads.
 * Loading the user runs in the background and is followed by data syncs. A Play Services location
 * client is connected between onStart and onStop, and its update interval switches between fast
 * and slow polling. State shared with other code includes the static isVisible and FIRST_VISIBLE
 * flags and several static fields on Constants.
 */
package com.lanrodex.arifzefen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanrodex.arifads.AZInteractionManager;
import com.lanrodex.arifads.AZInterstitialManager;
import com.lanrodex.arifads.AZYuMePlayer;
import com.lanrodex.arifads.AdViewController;
import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.controller.DrawerViewController;
import com.lanrodex.arifzefen.controller.PlayerViewController;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Playlist;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventFeatured;
import com.lanrodex.arifzefen.event.EventFlashAd;
import com.lanrodex.arifzefen.event.EventHideInputMethods;
import com.lanrodex.arifzefen.event.EventHideModalFragment;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventNetworkConnectivity;
import com.lanrodex.arifzefen.event.EventOpenExternalLink;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.arifzefen.event.EventSuperFeatured;
import com.lanrodex.arifzefen.event.EventUserUpdated;
import com.lanrodex.arifzefen.fragment.AZPhoneHomeFragment;
import com.lanrodex.arifzefen.inbound.GcmRegistrationHelper;
import com.lanrodex.arifzefen.inbound.InboundCallHandler;
import com.lanrodex.arifzefen.location.LocationHelper;
import com.lanrodex.arifzefen.service.NetworkConnectivity;
import com.lanrodex.arifzefen.utility.FlashAd;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.AsyncHelper.AsyncTaskAdapter;
import com.lanrodex.common.util.Logger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.tekle.oss.android.animation.AnimationFactory;

public class AZTopActivity extends AZBaseActivity 
implements AsyncHelper.AsyncTaskInterface, 
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			LocationListener {
	static final String TAG	= "com.lanrodex.zikister.TOP_ACTIVITY";
	/**
	 * Set true in onResume and false in onPause. Because it is static, other code can read it
	 * without a reference to the activity.
	 */
	public static boolean isVisible = false;
	/**
	 * Stays true until the first onResume. onStart reads it to skip republishing connectivity on
	 * the very first start.
	 */
	public static boolean FIRST_VISIBLE = true;
	
	/**
	 * Modes handled by setViewMode. DRAWER refers to the left menu and NOWPLAYING to the right
	 * (secondary) menu that holds the player layout.
	 */
	public enum ViewMode {
		DRAWER_TOGGLE,
		DRAWER_HIDE,
		DRAWER_SHOW,
		NOWPLAYING_TOGGLE,
		NOWPLAYING_SHOW,
		NOWPLAYING_HIDE
	}
	private LocationClient locationClient;
	private LocationRequest locationRequest;
	SlidingMenu mSlidingMenu;
	DrawerViewController drawerController;
	View modalFragmentContainer;
	View modalHeader;
	TextView modalHeaderTitle;
	View modalFooter;
	Button modalAction;
	Button modalCancel;
	View modalFragment;
	/**
	 * Non-null from the moment a modal is presented until its fade-out animation ends.
	 * onBackPressed checks it to decide whether Back closes a modal.
	 */
	Fragment _modalFragment = null;
	View connectivityView;	
	View flashAd = null;
	Context context;
	GcmRegistrationHelper gcmHelper;
	GoogleCloudMessaging gcm;
	String regid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		// The activity is passed as both the connection callback and the failure listener. The
		// client is connected in onStart and disconnected in onStop.
		locationClient = new LocationClient(this, this, this);
		locationRequest = LocationRequest.create();
		// Balanced priority and the fast interval are the starting state of the interval switching
		// done in onLocationChanged.
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(Constants.LOCATION_UPDATE_FAST_INTERVALS);
		
		Picasso.with(this).setDebugging(false);

		Constants.FIRST_RUN = Boolean.valueOf(AZGlobals.sharedInstance().getValue(Constants.FIRST_RUN_KEY, Constants.TRUE));

		if (Constants.FIRST_RUN == true) {
			// The device's ANDROID_ID is stored under "AZUDID" only on the first run, so later
			// launches keep the stored value.
			AZGlobals.sharedInstance().setValue("AZUDID", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		}

		// Orientation is locked to portrait, which is why onConfigurationChanged only forwards to
		// super.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires window features to be requested before setContentView adds content, so
		// this line must stay above the next one.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	
		setContentView(R.layout.az_main_activity);
		
		LayoutInflater inflator = (LayoutInflater)getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mSlidingMenu = new SlidingMenu(this);
		// LEFT_RIGHT gives one menu per side: the drawer layout on the left and the player layout
		// as the secondary menu on the right.
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(R.layout.az_drawer);
		mSlidingMenu.setSecondaryMenu(R.layout.az_player);
		mSlidingMenu.setBehindWidthRes(R.dimen.az_drawer_width);
		mSlidingMenu.setShadowWidthRes(R.dimen.az_drawer_shadow_width);
		mSlidingMenu.setBehindScrollScale(0.75f);
		mSlidingMenu.setFadeEnabled(true);
		
		modalFragmentContainer = inflator.inflate(R.layout.az_modal_fragment_container, null);
		modalHeader = modalFragmentContainer.findViewById(R.id.modal_header);
		modalHeaderTitle = (TextView)modalFragmentContainer.findViewById(R.id.modal_header_title);
		modalFragment = modalFragmentContainer.findViewById(R.id.modal_fragment);
		modalFooter = modalFragmentContainer.findViewById(R.id.modal_footer);
		modalAction = (Button)modalFragmentContainer.findViewById(R.id.modal_action);
		modalCancel = (Button)modalFragmentContainer.findViewById(R.id.modal_cancel);
		// Cancel publishes the hide event instead of calling the handler directly, so the hide
		// goes through the same bus subscriber as any other hide request.
		modalCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHideModalFragment.Instance().publish();
			}
		});
		RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Views added with addContentView stack in the order they are added. The modal container
		// goes in first, then the connectivity banner, and the flash ad last so that it covers
		// everything.
		addContentView(modalFragmentContainer, fLayoutParams);
		
		Player.sharedPlayer().configurePlayer(this);
		Player.sharedPlayer().clearAllListeners();
		
		AdViewController.setup(this, (RelativeLayout)findViewById(R.id.ad_container_view), "ca-app-pub-0000000000000000/0000000000");
		
		// The player controller is bound to the secondary (right) menu view. The drawer controller
		// is bound to the primary menu further down.
		PlayerViewController.Initialize(this, mSlidingMenu.getSecondaryMenu());
		

		connectivityView = inflator.inflate(R.layout.az_connectivity, null);
		LayoutParams connectivityParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		addContentView(connectivityView, connectivityParams);
	
		flashAd = inflator.inflate(R.layout.az_splash_activity, null);
		flashAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click with no configured URL does nothing, and the overlay stays visible until
				// Back is pressed.
				if (Constants.FLASHAD_CLICK_URL != null) {
					EventOpenExternalLink.newInstance(Constants.FLASHAD_CLICK_URL).publish();
					flashAd.setVisibility(View.GONE);
				}
			}
		});
		LayoutParams flashAdParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addContentView(flashAd, flashAdParam);
		// Registration has to happen before setupHomeFragment publishes its EventPresentFragment.
		// Otherwise onLoadFragmentEvent would not receive it and the fragment pane would stay
		// empty.
		AZGlobals.sharedInstance().getAppBus().register(this );
		
		context = getApplicationContext();
		
		gcmHelper = new GcmRegistrationHelper(this);
		// Device registration is also repeated in onConnected and onLocationChanged each time a
		// location fix arrives.
		gcmHelper.registerDevice();
		
        AZInterstitialManager.Initialize(this);
        AZYuMePlayer.Initialize(this);
        AZInteractionManager.Initialize();
        
        // Runs before the first-run placeholder inserts in
        // setupFeaturedAndSuperFeaturedForFirstRun.
        initializeDatabase();
        
		if (Constants.FIRST_RUN == true) {
			AZGlobals.sharedInstance().setValue("repeatMode", 0);
			AZGlobals.sharedInstance().setValue("shuffleMode", 0);
			setupFeaturedAndSuperFeaturedForFirstRun();
		}
		
		setupHomeFragment();

		//check to see if this start was a push or deep link or not
		InboundCallHandler.handlePushAndDeepLinking(getIntent());
		
		DrawerViewController.Initialize(this, mSlidingMenu.getMenu());
		
		NetworkConnectivity.sharedNetworkConnectivity().configure(this);
		NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor(5000); // start monitoring with a pulse every 5 seconds
		
		// Runs this activity's three AsyncTaskInterface callbacks. Only doInBackgroundThread does
		// any work: it loads the user off the UI thread.
		AsyncHelper.perform(this);
		
		// The region is stored as text and defaults to the numeric value of Region.UNKNOWN.
		// Integer.parseInt throws NumberFormatException if the stored text is not a number.
		String region = AZGlobals.sharedInstance().getValue("region", ""+LocationHelper.Region.UNKNOWN.getValue());
		int region_value = Integer.parseInt (region);
		Constants.LOCATION_REGION = region_value;
		
        Logger.i(TAG, "Ran onCreate");
	}
	

	@Override
	public void onPreExecuteUIThread() {
	}


	@Override
	public void doInBackgroundThread() {
		// load user
		UserManager.sharedUserManager().loadUser(this);
		
	}


	@Override
	public void onPostExecuteUIThread() {
		
	}

	@Override
	public void onBackPressed() {
		// Back closes the first open layer, checked in this order: the flash ad, then the modal,
		// then either side panel, and finally the fragment back stack. Every branch also reports
		// the key press to the video ad player interface.
		if (flashAd.getVisibility() != View.GONE) {
			flashAd.setVisibility(View.GONE);
	        AZYuMePlayer.getYuMeInterface().backKeyPressed(); 
		} else if (_modalFragment != null) {
			onEventHideModalFragment(EventHideModalFragment.Instance());
	        AZYuMePlayer.getYuMeInterface().backKeyPressed(); 

		} else {
			boolean drawerShowing = mSlidingMenu.isMenuShowing();
			// Showing content closes either panel. HideDrawer is published only when the left
			// drawer was the one open, never for the now-playing panel.
			if (drawerShowing || mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showContent();
				if (drawerShowing) {
					EventInteraction.AZInteractionType.HideDrawer.publish();
				}
		        AZYuMePlayer.getYuMeInterface().backKeyPressed(); 
			} else {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				// A count of zero means the home fragment is at the root. Back would then close
				// the app, so the user is asked first if music is playing. Both dialog buttons
				// finish the activity, but only one of them stops the player.
				if (count == 0) {
					// we're at the root of the app.. check if we should show the dialog..
					// only if the player is playing.. if playing AND @top of app, ask user IF they really want to exit the app
					if (Player.sharedPlayer().getPlayMode().isPlaying()) {
						AZToast.presentAlertDialog(this, "Stop Music?", "Would you like to stop the music before closing the app?", "Stop Music", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Player.sharedPlayer().stop();
								finish();
							}
						}, "Continue Playing", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, true);
					} else {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
		        // Reached right after the dialog is shown, before the user picks a button.
		        AZYuMePlayer.getYuMeInterface().backKeyPressed(); 
			}
		}
	}
	
	protected void onStart() {
		super.onStart();
		locationClient.connect();	
		// On every start after the first visible one, the current connectivity state is
		// republished so the banner reflects changes that happened while the activity was stopped.
		if (FIRST_VISIBLE == false) {
			NetworkConnectivity.sharedNetworkConnectivity().produceEventNetworkConnectivity().publish();
		}
	}

	protected void onStop() {
		locationClient.disconnect();
		super.onStop();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so getIntent() on the next line returns the new
		// push or deep-link intent rather than the one that first launched the activity.
		setIntent(intent);
		//check to see if this start was a push or deep link or not
		InboundCallHandler.handlePushAndDeepLinking(getIntent());
		
        Logger.i(TAG, "Ran onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
        isVisible = true;

        Logger.i(TAG, "Coming out of background");
        
        // The volume monitor runs only while the activity is resumed; onPause stops it.
        Player.sharedPlayer().getVolumeControl().startVolumeMonitor();
		
		Logger.i(TAG + ".STATE", "onResume called");
		AZUtility.checkPlayServices(this);
		FIRST_VISIBLE = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// save queue data
		try {
			// Saves the player queue as a single string under the current user's CURRENT_QUEUE
			// auto playlist. Any exception is caught here, for example when the user is not loaded
			// yet, so a failed save never blocks pausing.
			AZDatabase.instance(this).insertOrUpdateUserAutoPlaylist(UserManager.sharedUserManager().getUser().getId(), Playlist.UserPlaylistEnum.CURRENT_QUEUE, Song.getSongsAsString(Player.sharedPlayer().getQueue()));
            Logger.i(TAG, "Saved current queue to database for later use");
		} catch (Exception e) {
			Logger.e(TAG, "Failed to save current queue to database -- app might have been killed before it was fully initialized", e);
		}
		Player.sharedPlayer().getVolumeControl().stopVolumeMonitor();
	    isVisible = false;

        Logger.i(TAG, "Going into background");
	}

	@Override
	public void onDestroy() {
		AZGlobals.sharedInstance().getAppBus().dumpAll();
		super.onDestroy();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	
	public void initializeDatabase() {
        AZDatabase database = new AZDatabase(this);
        database.createNewDatabaseFromAssetsFileIfNeeded();
	}
	
	private void setupFeaturedAndSuperFeaturedForFirstRun() {
		AZDatabase database = new AZDatabase(this);
		// The array length must match the loop bound of 5. Each featured placeholder gets id i and
		// final argument i (0 to 4), and the names differ only by dots and spaces. One
		// superfeatured placeholder follows with id 1.
		String[] names = {"Loading..", "Loading...", " Loading...", "Loading... ", " Loading... "};
		for (int i = 0; i < 5; i++) {
			database.insertOrUpdateGlobalPlaylist(i, names[i], "", "0", Constants.GlobalPlaylistType.FEATURED, "", i);
		}
		database.insertOrUpdateGlobalPlaylist(1, "Loading...", "", "0", Constants.GlobalPlaylistType.SUPERFEATURED, "", 1);
	}
	
	public void setViewMode(ViewMode mode) {
		// Input methods are hidden before any panel moves, whatever the mode.
		EventHideInputMethods.Instance().publish();
		
		switch (mode) {
			case DRAWER_TOGGLE:
				// State is read before toggle() so the published event describes the transition.
				// If the drawer was open, the toggle closed it and HideDrawer is sent.
				boolean drawerShowing = mSlidingMenu.isMenuShowing();
				mSlidingMenu.toggle();
				if (drawerShowing) {
					EventInteraction.AZInteractionType.HideDrawer.publish();
				} else {
					EventInteraction.AZInteractionType.ShowDrawer.publish();
				}
				break;
				
			case DRAWER_SHOW:
				mSlidingMenu.showMenu();
				EventInteraction.AZInteractionType.ShowDrawer.publish();
				break;
				
			case DRAWER_HIDE:
				boolean drawerShowingBeforeHide = mSlidingMenu.isMenuShowing();
				mSlidingMenu.showContent();
				if (drawerShowingBeforeHide) {
					EventInteraction.AZInteractionType.HideDrawer.publish();
				}
				break;
				
			case NOWPLAYING_TOGGLE:
				// Closing the now-playing panel through a toggle publishes no interaction event;
				// only opening it does.
				if (mSlidingMenu.isSecondaryMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showSecondaryMenu();
					EventInteraction.AZInteractionType.ShowNowPlaying.publish();
				}
				break;
				
			case NOWPLAYING_SHOW:
				mSlidingMenu.showSecondaryMenu();
				EventInteraction.AZInteractionType.ShowNowPlaying.publish();
				break;
				
			case NOWPLAYING_HIDE:
				// HideDrawer is sent only if the left drawer was open before the content was
				// shown, not when the now-playing panel was.
				boolean drawerShowingBeforeNowPlayingHide = mSlidingMenu.isMenuShowing();
				mSlidingMenu.showContent();
				if (drawerShowingBeforeNowPlayingHide) {
					EventInteraction.AZInteractionType.HideDrawer.publish();
				}
				break;
				
		}
	}
	
	private void setupHomeFragment() {
		// Publishes on the bus rather than loading directly, so the home fragment arrives through
		// onLoadFragmentEvent. Passing false keeps it off the back stack, which lets onBackPressed
		// treat it as the root.
		EventPresentFragment.Instance(AZPhoneHomeFragment.Instance(), FragmentTransaction.TRANSIT_FRAGMENT_FADE, false).publish();
	}
	
	@Subscribe
	public void onLoadFragmentEvent(EventPresentFragment event) {
		// A null fragment skips the transaction, but the keyboard is still hidden below. A back
		// stack entry, named event.name, is added only on request, and these entries are what
		// onBackPressed counts.
		if ( event.fragment != null ){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_pane, event.fragment);
			ft.setTransition(event.transition);
			if(event.addToBackStack)
				ft.addToBackStack(event.name);
			ft.commit();		
		}
		EventHideInputMethods.Instance().publish(); // always hide keyboard when a new fragment is loaded..
	}
	
	@Subscribe
	public void onEventSlidingMenu(EventSlidingMenu event) {
		setViewMode(event.mode);
	}
	
	@Subscribe
	public void onEventNetworkConnectivity(EventNetworkConnectivity event) {
		if (event.connected) {
			// The banner fades out when a connection exists and fades back in when it is lost.
			AnimationFactory.fadeOut(connectivityView);
			// NETWORK_TYPE is left unchanged when connected on neither cell nor WiFi and when
			// disconnected.
			if (event.onCell) {
				Constants.NETWORK_TYPE = Constants.NETWORK_TYPE_CELL;
			} else if (event.onWiFi) {
				Constants.NETWORK_TYPE = Constants.NETWORK_TYPE_WIFI;
			}
		} else {
			AnimationFactory.fadeIn(connectivityView);
		}
	}
	
	@Subscribe
	public void onEventUserUpdated(EventUserUpdated event) {
		// On the first run, a featured-only sync runs first. The flag is cleared and persisted as
		// Constants.FALSE immediately, before the async sync finishes, so the next launch reads
		// false at onCreate.
		if (Constants.FIRST_RUN) {
			doSync(Constants.SYNC_FEATURED);
			Constants.FIRST_RUN = false;
			AZGlobals.sharedInstance().setValue(Constants.FIRST_RUN_KEY, Constants.FALSE);
		} else {
			doSync(0);
		}
	}
	
	public void doSync(final int syncType) {		
		// The spinner is shown on the UI thread, the sync runs in the background, and the post
		// step runs on the UI thread again. Playlists, the flash ad and player access are
		// refreshed only when sync reports success.
		AsyncHelper.perform(new AsyncTaskAdapter() {
			@Override
			public void onPreExecuteUIThread() {
				setProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void doInBackgroundThread() {
				boolean syncSuccessful = UserManager.sharedUserManager().sync(syncType, 0l, null);
				if (syncSuccessful) {
					UserManager.sharedUserManager().getUser().refreshAutoPlaylists(AZTopActivity.this);
					UserManager.sharedUserManager().getUser().refreshUserPlaylists(AZTopActivity.this);
					FlashAd.show();
					Player.sharedPlayer().setEnabled(Constants.GRANT_ACCESS);
				} else {
					Logger.e(TAG, "Failed to start sync");
				}
			}

			@Override
			public void onPostExecuteUIThread() {
				setProgressBarIndeterminateVisibility(false);
				// do update and publish so the UI can update accordingly..
				EventSuperFeatured.create(AZDatabase.instance(AZTopActivity.this).getGlobalPlaylists(Constants.GlobalPlaylistType.SUPERFEATURED)).publish();
				EventFeatured.create(AZDatabase.instance(AZTopActivity.this).getGlobalPlaylists(Constants.GlobalPlaylistType.FEATURED)).publish();
				
				// A featured sync triggers one more call with 0. That second pass does not chain
				// again as long as SYNC_FEATURED is not 0. It runs even if the first sync failed.
				if (syncType == Constants.SYNC_FEATURED) { // started a first run sync
					doSync(0); // do it again after getting @ least basic data
				}
			}
			
		});
	}	
	
	@Subscribe
	public void onEventPresentModalFragment(EventPresentModalFragment event) {
		if ( event.fragment != null ){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.modal_fragment, event.fragment);
			ft.setTransition(event.transition);
			if(event.addToBackStack) {
			}
			ft.commit();
			// Kept so that onBackPressed can detect an open modal and the hide handler can remove
			// this fragment.
			_modalFragment = event.fragment;
			this.modalHeaderTitle.setText(event.title != null ? event.title : "");
			this.modalCancel.setVisibility(event.showsCancel ? View.VISIBLE : View.GONE);
			this.modalAction.setVisibility(event.showsAction ? View.VISIBLE : View.GONE);
			if (event.showsAction) {
				this.modalAction.setText(event.actionTitle != null ? event.actionTitle : "");
				// When the listener is null, the action button keeps whatever listener an earlier
				// modal set on it.
				if (event.onActionClickListener != null) {
					this.modalAction.setOnClickListener(event.onActionClickListener);
				}
			}
			AnimationFactory.fadeIn(modalFragmentContainer);
			EventHideInputMethods.Instance().publish(); // always hide keyboard when a new fragment is loaded..
		}
	}
	
	@Subscribe
	public void onEventHideModalFragment(EventHideModalFragment event) {
		boolean doHideModal = true;
		if ( event.fragment != null){
		}
		if (doHideModal) {
			Animation animation = AnimationFactory.fadeOutAnimation(500, 0);
			// onAnimationStart makes the container visible so the fade is seen. Only when the fade
			// ends is the container set to GONE, the fragment removed and the field cleared. Until
			// then, _modalFragment still points at the fragment.
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					modalFragmentContainer.setVisibility(View.GONE);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.remove(_modalFragment);
					ft.commit();
					_modalFragment = null;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					modalFragmentContainer.setVisibility(View.VISIBLE);
				}
				
			});
			modalFragmentContainer.startAnimation(animation);
			
		}
	
	}
	
	@Subscribe
	public void onEventOpenExternalLink(EventOpenExternalLink event) {
		try {
			// The URI is trimmed before parsing. Any failure, such as no installed app being able
			// to handle the link, is logged instead of crashing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.uri.trim())));
		} catch (Exception e) {
            Logger.e(TAG, "Failed to open external link: " + event.uri, e);
		}
	}
	
	@Subscribe
	public void onEventFlashAd(EventFlashAd event) {
        // A null or blank image URL leaves the overlay as it is.
        if (event.imageUrl == null || event.imageUrl.trim().length() == 0) {
        	// no flashad to show.. nothing to do
        } else {
        	// show flashad
        	final ImageView flashAdImageView = (ImageView) flashAd.findViewById(R.id.splash_image_view);
        	final ProgressBar flasdAdProgressBar = (ProgressBar)flashAd.findViewById(R.id.splash_loading);
        	flasdAdProgressBar.setVisibility(View.VISIBLE);
        	// INVISIBLE rather than GONE keeps the image's layout space while the spinner shows.
        	// Picasso uses the application context stored in onCreate.
        	flashAdImageView.setVisibility(View.INVISIBLE);	
        	flashAd.setVisibility(View.VISIBLE);
        	Picasso.with(context).load(event.imageUrl).placeholder(R.drawable.default_icon_art).into(flashAdImageView, 
        			new com.squareup.picasso.Callback() {
        		@Override
				public void onError() {
        			// stop spinner and make flashad disappear b/c loading image failed
        			flasdAdProgressBar.setVisibility(View.GONE);
        			// If the image fails to load, the whole overlay is hidden, so Back and clicks
        			// no longer hit it.
        			flashAd.setVisibility(View.GONE);
				}
				@Override
				public void onSuccess() {
					flashAdImageView.setVisibility(View.VISIBLE);
					// stop spinner b/c the image has loaded
        			flasdAdProgressBar.setVisibility(View.GONE);
				}
        		
        	});
        }
	}
	
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	// When Play Services offers a resolution, it is started with
    	// PLAY_SERVICES_RESOLUTION_REQUEST as the request code. Otherwise only the error code is
    	// logged.
    	if (result.hasResolution()) {
    		try {
    			result.startResolutionForResult(
    					this, 
    					PLAY_SERVICES_RESOLUTION_REQUEST);
    		} catch (IntentSender.SendIntentException e) {
    			Logger.e("ERROR",e.toString());
            } 
    	}
    	else {
    			Logger.e("ERROR",String.valueOf(result.getErrorCode()));

    		
    	}
    }
    
	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation may return null, and then nothing is saved. Updates are requested either
		// way, using the request's current interval.
		Location location = locationClient.getLastLocation();
		if (location != null) {
			LocationHelper.saveLocationAndRegion(location);
			gcmHelper.registerDevice();
		}

		locationClient.requestLocationUpdates(locationRequest, this);
		
	}

	@Override
	public void onDisconnected() {
		
	}	
	
	@Override
	public void onLocationChanged(Location location) {
		// A fix saves the location and region, re-registers the device, and switches to the slow
		// interval with the counter reset.
		if (location != null) {
			LocationHelper.saveLocationAndRegion(location);
			gcmHelper.registerDevice();
			
			locationRequest.setInterval(Constants.LOCATION_UPDATE_SLOW_INTERVALS);
			Constants.LOCATION_UPDATE_ATTEMPT_COUNT = 0;
			Logger.i(TAG, "Location.onLocationChanged: region is " + LocationHelper.getRegionForLocation(location).name());
		} else if (locationRequest.getInterval() == Constants.LOCATION_UPDATE_SLOW_INTERVALS) {
			locationRequest.setInterval(Constants.LOCATION_UPDATE_FAST_INTERVALS);
			Constants.LOCATION_UPDATE_ATTEMPT_COUNT = 0;
		} else if (locationRequest.getInterval() == Constants.LOCATION_UPDATE_FAST_INTERVALS) {
			// While polling fast, each null update counts as a miss. With a limit of L, the
			// counter goes 1, 2 and so on, and when it reaches L+1 the interval goes back to slow
			// and the counter resets to 0.
			Constants.LOCATION_UPDATE_ATTEMPT_COUNT++;
			if (Constants.LOCATION_UPDATE_ATTEMPT_COUNT > Constants.LOCATION_UPDATE_ATTEMPT_MAX_LIMIT) { // after sampling location for 16 minutes (50 attempts at 20 seconds), give up and set to 60 minutes
				locationRequest.setInterval(Constants.LOCATION_UPDATE_SLOW_INTERVALS);
				Constants.LOCATION_UPDATE_ATTEMPT_COUNT = 0;
			}
		}
		// The client holds a copy of the request, so a changed interval is requested again.
		locationClient.requestLocationUpdates(locationRequest, this);
	}
    
}
