/*
 * Keeps one shared music queue and drives an AudioStreamer through it, turning calls such as play,
 * next, playTrack, add, remove and clear into streamer commands, then mapping the streamer's
 * callbacks back into a PlayModeEnum. The chosen track lives in currentTrack: FIRST_TRACK means
 * "start from the beginning" and NO_SONGS_TRACK means nothing is left. playedQueue runs parallel
 * to queue and marks the tracks already chosen, which shuffle relies on. Changes are reported to
 * PlayerListeners and PlayProgressListeners mostly by posting to the main looper, so those
 * listeners run on the UI thread after the call returns. Audio focus, connectivity events from the
 * app bus and play holds can pause playback and later restart it through play(), and
 * configurePlayer must run with an Activity before focus handling and volume control exist.
 */
package com.lanrodex.arifzefen.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventNetworkConnectivity;
import com.lanrodex.arifzefen.service.NetworkConnectivity;
import com.lanrodex.common.util.Logger;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Player implements AudioStreamer.AudioStreamerListener, AudioManager.OnAudioFocusChangeListener
{
	private final static String TAG = "com.lanrodex.zikister.PLAYER";
	
	/**
	 * Lazily created single instance handed out by sharedPlayer().
	 */
	private static Player sharedPlayer = null;
	
	/**
	 * TRANSITIONING covers the gap between stopping one track and starting the next, so streamer
	 * callbacks fired during that gap can be told apart from a real stop.
	 */
	public enum PlayModeEnum
	{
		PLAYING,
		PAUSED,
		STOPPED,
		TRANSITIONING,
		BUFFERING;
		
		/**
		 * BUFFERING counts as playing, so stop(), focus loss and play holds treat a loading track
		 * the same as one that is sounding.
		 */
		public boolean isPlaying()
		{
			switch(this)
			{
				case PLAYING:	// intentional fall-through
				case BUFFERING:
					return true;
			}
			return false;
		}
		
		/**
		 * togglePlay relies on this: TRANSITIONING and BUFFERING are not idle, so a toggle during
		 * them pauses rather than plays.
		 */
		public boolean isIdle()
		{
			switch(this)
			{
				case STOPPED:	// intentional fall-through
				case PAUSED:
					return true;
			}
			
			return false;
		}
		
		public boolean isTransitioning()
		{
			switch(this)
			{
				case TRANSITIONING:
					return true;
			}
			
			return false;
		}

		public boolean isPlayingOrTransitioning() 
		{
			return isPlaying() || isTransitioning();
		}
	}
	
	public enum RepeatModeEnum
	{
		OFF,
		ALL,
		ONE;
		
		/**
		 * Out-of-range input gives null rather than a default, for example fromInt(3) or
		 * fromInt(-1), so callers must check the result.
		 */
		public static RepeatModeEnum fromInt(int n)
		{
			if (n >= 0 && n < RepeatModeEnum.values().length)
				return RepeatModeEnum.values()[n];
			
			return null;
		}
		
		/**
		 * Cycles OFF to ALL to ONE and back to OFF; from ONE the index becomes 3, which wraps to
		 * 0.
		 */
		public RepeatModeEnum next()
		{
			int index = ordinal() + 1;
			RepeatModeEnum[] rmes = RepeatModeEnum.values();
			
			if (index >= RepeatModeEnum.values().length)
				index = 0; // wrap around
			
			return rmes[index];
		}
	}
	
	/**
	 * Each listener gets one call per action as soon as it is added, so it starts in sync with the
	 * player.
	 */
	public interface PlayerListener
	{
		public void playlistUpdated(List<Song> songs, Player sender);
		public void currentTrackChanged(Song song, int index, Player sender);
		public void repeatModeChanged(RepeatModeEnum repeatMode, Player sender);
		public void playModeChanged(PlayModeEnum playMode, Player sender);
		public void shuffleModeChanged(boolean on, Player sender);
	}
	
	/**
	 * No-op implementations, so a subclass overrides only the callbacks it needs.
	 */
	public static class PlayerListenerWrapper implements PlayerListener
	{
		public void playlistUpdated(List<Song> songs, Player sender) {}
		public void currentTrackChanged(Song song, int index, Player sender) {}
		public void repeatModeChanged(RepeatModeEnum repeatMode, Player sender) {}
		public void playModeChanged(PlayModeEnum playMode, Player sender) {}
		public void shuffleModeChanged(boolean on, Player sender) {}
	}

	public interface PlayProgressListener
	{
		/**
		 * The three values come from a progress fraction times the song's play time: elapsed,
		 * remaining and total.
		 */
		public void progress(double msec, double msecLeft, double msecTotal, Player sender);
		public void bufferingProgress(double percent, Player sender);
	}
	
	private AudioManager audioManager = null;
	/**
	 * True only if playback was running when focus was lost, so regaining focus resumes only what
	 * the focus loss interrupted.
	 */
	private boolean audioStoppedByFocusChange = false;
	
	// AudioManager.OnAudioFocusChangeListener Start
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange) 
		{
		case AudioManager.AUDIOFOCUS_LOSS:
			Logger.w(TAG, "<<< >>>> AUDIOFOCUS_LOSS");
			// stop() pauses the streamer, so the track can resume from the same position on
			// regaining focus.
			audioStoppedByFocusChange = playMode.isPlaying();
			stop();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Logger.w(TAG, "<<< >>>> AUDIOFOCUS_LOSS_TRANSIENT");
			audioStoppedByFocusChange = playMode.isPlaying();
			stop();
			break;

		case AudioManager.AUDIOFOCUS_GAIN:
			// Regaining focus both restarts the interrupted playback and undoes any ducking.
			if (audioStoppedByFocusChange)
				play();
			
			audioStoppedByFocusChange = false;
			volumeControl.exitLowVolumeMode();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Ducking lowers the volume instead of pausing.
			volumeControl.enterLowVolumeMode();
			break;

		default:
			break;
		}
	}

	/**
	 * When false, canPlay() returns false, so play, next and playTrack do nothing; it is changed
	 * through setEnabled.
	 */
	private boolean enabled = true;

	// AudioManager.OnAudioFocusChangeListener End

	private final static int NO_SONGS_TRACK = -1;
	/**
	 * Sentinel for "no track chosen yet": play() sees it and calls next(), which picks index 0, or
	 * a random index under shuffle. NO_SONGS_TRACK (-1) is what _getNextTrack returns when nothing
	 * is left.
	 */
	private final static int FIRST_TRACK = -10;
	
	private final List<Song> queue = new ArrayList<Song>();
	/**
	 * One flag per queue entry at the same index; add, addAll, remove and clear keep both lists
	 * the same length, and lookLeft or lookRight set a flag when they pick that entry.
	 */
	private List<Boolean> playedQueue = new ArrayList<Boolean>(); // Used by shuffle mode
	private final static Random random = new Random();
	
	/**
	 * volatile so that unsynchronized readers such as getCurrentTrack and the streamer callbacks
	 * see the latest value.
	 */
	private volatile int currentTrack = 0;
	volatile RepeatModeEnum repeatMode = RepeatModeEnum.OFF;
	volatile PlayModeEnum playMode = PlayModeEnum.STOPPED;
	volatile boolean shuffleOn;
	
	private AudioStreamer streamer;
	
	volatile boolean playerConfigured = false;
	
	/**
	 * Keyed by the listener itself, so adding the same listener twice keeps one entry. HashMap
	 * iteration gives no defined order of notification.
	 */
	private final Map<PlayerListener, PlayerListenerContainer> playerListeners = new HashMap<Player.PlayerListener, Player.PlayerListenerContainer>(); 
	private final Map<PlayProgressListener, PlayProgressListenerContainer> playProgressListeners = new HashMap<Player.PlayProgressListener, Player.PlayProgressListenerContainer>();
	private static class PlayerListenerContainer
	{
		final PlayerListener l;
		
		public PlayerListenerContainer(PlayerListener l)
		{
			this.l = l;
		}
	}
	
	private static class PlayProgressListenerContainer
	{
		final PlayProgressListener l;
		
		public PlayProgressListenerContainer(PlayProgressListener l)
		{
			this.l = l;
		}
	}
	
	private VolumeControl volumeControl = null;
	/**
	 * Set when a track ends while offline; the next connected event clears it and calls play().
	 */
	private boolean playbackStoppedByNetworkOutage;
	/**
	 * Any object in this set blocks playback. resumeOnPlayHold records that playback should
	 * restart once the last hold is removed.
	 */
	Set<Object> playHolds = new HashSet<Object>();
	boolean resumeOnPlayHold = false;
	/**
	 * Set when next() ran out of tracks, so a later onCompletion from the streamer is ignored
	 * instead of advancing again.
	 */
	boolean stopedPlayingAfterNoSongsToPlay = false;
	
	/**
	 * Registers on the app bus to receive connectivity events; destroy() unregisters.
	 */
	private Player()
	{
		currentTrack = FIRST_TRACK;
		streamer = new AudioStreamer(this);
		
		AZGlobals.sharedInstance().getAppBus().register(this);
	}
	
	/**
	 * synchronized so two threads cannot each create a player.
	 */
	public static final synchronized Player sharedPlayer()
	{
		if (sharedPlayer == null)
			sharedPlayer = new Player();
		
		return sharedPlayer;
	}
	
	public List<Song> getQueue()
	{
		// Returns a copy, so callers and listeners cannot change the queue itself.
		List<Song> newList = new ArrayList<Song>(queue.size());
		newList.addAll(queue);
		
		return newList;
	}
	
	public int getCurrentTrack()
	{
		return currentTrack;
	}
	
	public Song getCurrentSong()
	{
		return isCurrentTrackValid() ? queue.get(currentTrack) : null;
	}
	
	public boolean isCurrentTrackValid()
	{
		// False for FIRST_TRACK (-10) and NO_SONGS_TRACK (-1), and when the queue has shrunk to or
		// below currentTrack.
		return currentTrack >= 0	&& currentTrack < queue.size();
	}
	
	public RepeatModeEnum getRepeatMode()
	{
		return repeatMode;
	}
	
	public void setRepeatMode(RepeatModeEnum repeatMode) 
	{
		this.repeatMode = repeatMode;
		updatePlayerListeners(PlayerListenerAction.REPEAT_MODE_CHANGED);
	}
	
	public PlayModeEnum getPlayMode()
	{
		return playMode;
	}
	
	public boolean isShuffleOn()
	{
		return shuffleOn;
	}
	
	public void setShuffleOn(boolean on) 
	{
		shuffleOn = on;
		updatePlayerListeners(PlayerListenerAction.SHUFFLE_MODE_CHANGED);
	}
	
	public void toggleShuffle()
	{
		setShuffleOn(shuffleOn == false);
	}
	
	/**
	 * Follows one of three paths: it resumes a paused streamer, starts through next() when no
	 * track has been chosen, or loads the current track from its URL and logs an analytics event.
	 */
	public synchronized void play()
	{
		if (canPlay() == false)
			return;
		
		// Cleared before the already-playing check, so any accepted play request re-enables
		// handling of onCompletion.
		stopedPlayingAfterNoSongsToPlay = false;
		
		if (streamer.isPlaying())
			return;
		
		// Resuming continues from the paused position, so play() after stop() picks up where the
		// track left off.
		if (streamer.getState().isPaused())
			streamer.resume();
		else if (currentTrack == FIRST_TRACK)
			next();
		else
		{
			// mark the current track as played
			if ((currentTrack >= 0) && (currentTrack < playedQueue.size()))
				playedQueue.set(currentTrack, true); // Assumes that played queue corresponds to queue
		
			// Loading starts here; the resulting mode changes arrive later through onStateChange.
			streamer.play(getCurrentSong().getSongUrl());
		
			// The "track_start" event carries song, artist, user and the AZGlobals UUID.
			// Concatenating with "" turns a null value into the text "null".
			Map<String, String> params = new HashMap<String, String>();
			params.put("song_id", "" + getCurrentSong().getId());
			params.put("song_name", "" + getCurrentSong().getName());
			params.put("artist_id", "" + getCurrentSong().getArtistId());
			params.put("artist_name", "" + getCurrentSong().getArtistName());
			params.put("user_id", "" + UserManager.sharedUserManager().getUserId());
			params.put("azid", AZGlobals.sharedInstance().getUUID());

			FlurryAgent.logEvent("track_start", params);
		}
	}
	
	/**
	 * Returns false when blocked or when the index is out of range. The out-of-range check comes
	 * after stopForTransition has already stopped the streamer.
	 */
	public synchronized boolean playTrack(int newIndex)
	{
		if (canPlay() == false)
			return false;
		
		stopedPlayingAfterNoSongsToPlay = false;
		// TODO: Handle shuffle. We probably need to switch off shuffle to a sane state
		stopForTransition(); // playTrack is TRANSITIONING, setCurrentTrack could be stopping from previous track, etc. Setting the playMode as TRANSITIONING here would have UI reflect that. Its important to call this before comparing newIndex to currentTrack
		
		// Calling playTrack(currentTrack) restarts that track without sending TRACK_CHANGED.
		boolean trackChanged = (newIndex != currentTrack);
		
		if ((newIndex >= 0) && (newIndex < queue.size()))
		{
			currentTrack = newIndex;
			play();
			
			if (trackChanged)
				updatePlayerListeners(PlayerListenerAction.TRACK_CHANGED);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * An idle player plays. A playing, buffering or transitioning player is paused.
	 */
	public synchronized void togglePlay()
	{
		if (playMode.isIdle())
			play();
		else
			stop();
	}
	
	/**
	 * Stops the current track and asks _getNextTrack for an index. When there is none, the mode
	 * becomes STOPPED and currentTrack resets to FIRST_TRACK, so the next play() starts over
	 * through another next().
	 */
	public synchronized void next()
	{
		Logger.i(TAG, "next called with state: " + playMode);
		
		if (canPlay() == false)
			return;
		
		stopForTransition();
		
		boolean trackChanged = setNextTrack();
		
		if (!trackChanged)
		{
			Logger.i(TAG, "coudn't find next music to play");
			stopedPlayingAfterNoSongsToPlay = true; // Make sure our return to an earlier previous is handled - we're already stopped as no songs could be found
			// Set directly because stopForTransition left the mode at TRANSITIONING.
			playMode = PlayModeEnum.STOPPED;
			updatePlayerListeners(PlayerListenerAction.PLAY_MODE_CHANGED);
			currentTrack = FIRST_TRACK; // So that when the user clicks the play button we start at the beginning. This is handled in play()
		}
		else
		{
			stopedPlayingAfterNoSongsToPlay = false;
			play();
			updatePlayerListeners(PlayerListenerAction.TRACK_CHANGED);
		}
	}
	
	
	/**
	 * TRANSITIONING is set before streamer.stop(), so the callbacks fired by that stop see the
	 * transition and onCompletion ignores them. Progress listeners are reset to zero.
	 */
	private synchronized void stopForTransition()
	{
		Logger.i(TAG, "stopForTransition called with state: " + playMode);
		playMode = PlayModeEnum.TRANSITIONING;
		updatePlayerListeners(PlayerListenerAction.PLAY_MODE_CHANGED);
		
		streamer.stop();
		updatePlayProgressListeners();
	}
	
	/**
	 * Pauses rather than stops, so play() can resume. The mode changes when the streamer reports a
	 * paused state, which onStateChange maps to STOPPED. Does nothing when idle.
	 */
	public synchronized void stop()
	{
		if (playMode.isPlaying() || playMode.isTransitioning())
			streamer.pause();
	}
	
	/**
	 * Full stop, used when the queue is cleared; progress drops to zero. The play mode is STOPPED
	 * first, so the Idle state change that streamer.stop() reports tells the listeners.
	 */
	private synchronized void stopReally()
	{
		playMode = PlayModeEnum.STOPPED;
	    streamer.stop();
		
		updatePlayProgressListeners();
	}
	
	/**
	 * Disabling pauses playback; enabling again does not restart it.
	 */
	public synchronized void setEnabled(boolean _enabled)
	{
		this.enabled = _enabled;
		
		if (!this.enabled)
			stop();
	}
	
	/**
	 * With an empty queue, or a currentTrack past the end, the player resets to FIRST_TRACK, so
	 * the following play() starts through next(). A null song is ignored.
	 */
	public synchronized void add(Song song, boolean play)
	{
		if (song != null)
		{
			if ((queue.size() == 0) || currentTrack >= queue.size())
			{
				currentTrack = FIRST_TRACK;
			}
			
			queue.add(song);
			playedQueue.add(false); // Assumes that played queue corresponds to queue
			updatePlayerListeners(PlayerListenerAction.LIST_UPDATED);
			
			if (play)
				play();
		}
	}
	
	/**
	 * A null or empty list is ignored. One playedQueue flag is added per song.
	 */
	public synchronized void addAll(List<Song> songs, boolean play)
	{
		if ((songs != null) && (songs.size() != 0))
		{
			if ((queue.size() == 0) || currentTrack >= queue.size())
			{
				currentTrack = FIRST_TRACK;
			}
			
			queue.addAll(songs);
			for (int i = 0; i < songs.size(); i++)
				playedQueue.add(false); // Assumes that played queue corresponds to queue
			
			updatePlayerListeners(PlayerListenerAction.LIST_UPDATED);
			
			if (play)
				play();
		}
	}
	
	public synchronized void clear()
	{
		queue.clear();
		playedQueue.clear();
		
		currentTrack = FIRST_TRACK;
		
		// Listeners receive an empty list and a null current song; the full stop follows.
		updatePlayerListeners(PlayerListenerAction.LIST_UPDATED, PlayerListenerAction.TRACK_CHANGED);
		
		stopReally();
	}
	
	/**
	 * A null song leaves the queue untouched; otherwise clear(), which also stops playback, runs
	 * before add.
	 */
	public synchronized void replace(Song song, boolean play)
	{
		if (song != null)
		{
			clear();
			add(song, play);
			
		}
	}
	
	/**
	 * A null or empty list leaves the current queue and playback untouched.
	 */
	public synchronized void replaceAll(List<Song> songs, boolean play)
	{
		if ((songs != null) && (songs.size() != 0))
		{
			clear();
			addAll(songs, play);
		}
	}
	
	/**
	 * An index out of range is ignored, including -1 from remove(Song) when the song is absent.
	 * Removing an entry before the current one shifts currentTrack down, so it still points at the
	 * same song: with A, B, C and current 2 (C), remove(0) leaves current 1, still C.
	 */
	public synchronized void remove(int index)
	{
		List<PlayerListenerAction> action = new ArrayList<PlayerListenerAction>();
		
		if ((index >= 0) && (index < queue.size()))
		{ // Assumes that played queue corresponds to queue
			playedQueue.remove(index);

			queue.remove(index);
			
			// After removal the following song occupies the removed index, which is what
			// playTrack(currentTrack) plays.
			if (index == currentTrack)
			{
				// Removing the current track while idle resets to the start; while playing or
				// transitioning it plays the track that took its place, or moves on with next()
				// with shuffle on or past the end.
				if (playMode.isIdle()) // If we're paused or stopped, don't continue
					currentTrack = FIRST_TRACK;
				else if (!shuffleOn && isCurrentTrackValid())
					playTrack(currentTrack);
				else
					next();
				
				action.add(PlayerListenerAction.TRACK_CHANGED);
			}
			else if (index < currentTrack)
				currentTrack--;
			
			action.add(PlayerListenerAction.LIST_UPDATED);
			updatePlayerListeners(action.toArray(new PlayerListenerAction[action.size()]));
		}
	}
	
	public synchronized void remove(Song song)
	{
		// indexOf matches by equals and takes the first match when the song appears more than
		// once.
		remove(queue.indexOf(song));
	}
	
	public synchronized void addPlayerListeners(PlayerListener l) 
	{
		playerListeners.put(l, new PlayerListenerContainer(l));
		
		// update the listener we just attached only
		updatePlayerListener(l, PlayerListenerAction.values());
	}
	
	public synchronized void removePlayerListeners(PlayerListener l)
	{	
		playerListeners.remove(l);
	}
	
	public synchronized void addPlayProgressListener(PlayProgressListener l) 
	{
		playProgressListeners.put(l, new PlayProgressListenerContainer(l));
		
		// Make sure our progress UI is updated when we attach so we don't have to wait for the 1st onProgressUpdate of a song
		updatePlayProgressListener(l);
	}
	
	public synchronized void removePlayProgressListener(PlayProgressListener l)
	{	
		playProgressListeners.remove(l);
	}
	
	/**
	 * Drops every listener of both kinds.
	 */
	public void clearAllListeners()
	{
		playerListeners.clear();
		playProgressListeners.clear();
	}

	/**
	 * Leaves currentTrack unchanged when no next track exists.
	 */
	private boolean setNextTrack()
	{
		boolean success = true;
		
		int nextTrack = _getNextTrack();
		if (nextTrack != NO_SONGS_TRACK)
			currentTrack = nextTrack;
		else
			success = false;
		
		return success;
	}
	
	/**
	 * Returns NO_SONGS_TRACK for an empty queue, or on the last track with repeat OFF and shuffle
	 * off. FIRST_TRACK (-10) always passes the guard on a non-empty queue. Example with 3 songs
	 * and current 2: under ALL the result is 0, and under OFF the guard yields NO_SONGS_TRACK.
	 */
	private int _getNextTrack()
	{
		int _currentTrack = NO_SONGS_TRACK;
		int lastTrack = queue.size();
		
		if ((lastTrack != 0) && ((currentTrack < lastTrack - 1) || (repeatMode != RepeatModeEnum.OFF) || shuffleOn))
		{
			if (currentTrack == FIRST_TRACK)
				_currentTrack = (shuffleOn) ? random.nextInt(lastTrack) : 0;
			else
			{
				// Repeat ONE replays the current index and gives NO_SONGS_TRACK if that index is
				// invalid.
				if (repeatMode == RepeatModeEnum.ONE)
                    _currentTrack = (currentTrack >= 0 & currentTrack < lastTrack) ? currentTrack : NO_SONGS_TRACK;
            else
                if (shuffleOn)
                {
                    _currentTrack = nextForShuffle();
                }
                else
                    _currentTrack = (repeatMode == RepeatModeEnum.ALL && currentTrack >= lastTrack - 1)
                                    ? 0
                                    : currentTrack + 1;
            }
        }
		
		return _currentTrack;
	}
	
	/**
	 * Picks a random start and scans right, then left, when the start is even, and the other way
	 * when it is odd, taking the first unplayed entry. With flags [T,F,T,T,T] and rand 3, lookLeft
	 * checks 3 and 2, then takes 1. When all entries are played, the flags are reset. Repeat OFF
	 * then ends playback; otherwise the recursive call finds the random start itself, since every
	 * flag is now false.
	 */
	private int nextForShuffle()
	{
		int rand = random.nextInt(playedQueue.size());
		int idx;
		if (rand % 2 == 0)
		{
			idx = lookRight(rand);
			if (idx < 0)
				idx = lookLeft(rand);
		}
		else
		{
			idx = lookLeft(rand);
			if (idx < 0)
				idx = lookRight(rand);
		}
		
		if (idx < 0)
		{
			Logger.i(TAG, "resetting shuffle queue");
			Collections.fill(playedQueue, false);
			idx = (repeatMode == RepeatModeEnum.OFF) ? NO_SONGS_TRACK : nextForShuffle();
		}
		
		return idx;
	}
	
	/**
	 * Returns the first unplayed index at or after idx and marks it played, or -1 if there is
	 * none.
	 */
	private int lookRight(int idx)
	{
		for (int i = idx; i < playedQueue.size(); i++)
		{
			if (playedQueue.get(i) == false)
			{
				playedQueue.set(i, true);
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the first unplayed index at or before idx and marks it played, or -1 if there is
	 * none.
	 */
	private int lookLeft(int idx)
	{
		for (int i = idx; i >= 0; i--)
		{
			if (playedQueue.get(i) == false)
			{
				playedQueue.set(i, true);
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Each constant reads the player's state when it is performed on the main thread, not when it
	 * was queued, so listeners see the state at delivery time.
	 */
	private enum PlayerListenerAction
	{
		TRACK_CHANGED
		{
			public void perform(PlayerListener l, Player sender)
			{
				l.currentTrackChanged(sender.getCurrentSong(), sender.getCurrentTrack(), sender);
			}
		},
		LIST_UPDATED
		{
			public void perform(PlayerListener l, Player sender)
			{
				l.playlistUpdated(sender.getQueue(), sender);
			}
		},
		REPEAT_MODE_CHANGED
		{
			public void perform(PlayerListener l, Player sender)
			{
				l.repeatModeChanged(sender.getRepeatMode(), sender);
			}
		},
		PLAY_MODE_CHANGED
		{
			public void perform(PlayerListener l, Player sender)
			{
				l.playModeChanged(sender.getPlayMode(), sender);
			}
		},
		SHUFFLE_MODE_CHANGED
		{
			public void perform(PlayerListener l, Player sender)
			{
				l.shuffleModeChanged(sender.isShuffleOn(), sender);
			}
		},
		;
		
		public abstract void perform(PlayerListener listener, Player sender);
	}
	
	/**
	 * Posts one runnable per listener carrying all the given actions.
	 */
	private void updatePlayerListeners(final PlayerListenerAction... updates)
	{
		for (PlayerListenerContainer plc : playerListeners.values())
			updatePlayerListener(plc.l, updates);
	}
	
	private void updatePlayerListener(final PlayerListener l, final PlayerListenerAction... updates)
	{
		// Posting to the main looper runs callbacks on the UI thread whatever thread changed the
		// state. An exception in one action is logged and the remaining actions still run.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				for (PlayerListenerAction u : updates)
				{
					try
					{
						u.perform(l, Player.this);
					}
					catch (Exception e)
					{
						Logger.e(TAG, "updatePlayerListeners error", e);
					}
				}
			}
		});
	}
	
	private void updatePlayProgressListeners() 
	{
		for (PlayProgressListenerContainer plc : playProgressListeners.values())
			updatePlayProgressListener(plc.l);
	}
	
	/**
	 * Resets one listener to elapsed 0, with the total set to the song's play time, or 0 when
	 * there is no current song, and buffering 0.
	 */
	private void updatePlayProgressListener(final PlayProgressListener l)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try
				{
					Song s = getCurrentSong();
					if (s != null)
					{
						updatePlayProgressListener(l, 0.0, s.getPlayTime());
						updateBefferingProgressListener(l, 0.0);
					}
					else
					{
						updatePlayProgressListener(l, 0.0, 0.0);
						updateBefferingProgressListener(l, 0.0);
					}
				}
				catch (Exception e)
				{
					Logger.e(TAG, "updatePlayerListeners error", e);
				}
			}
		});
	}
	
	/**
	 * Takes progress as a fraction and posts once per listener.
	 */
	private void updatePlayProgressListeners(final double progress, final double duration) 
	{
		for (final PlayProgressListenerContainer plc : playProgressListeners.values())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					try
					{
						updatePlayProgressListener(plc.l, progress, duration);
					}
					catch (Exception e)
					{
						Logger.e(TAG, "updatePlayProgressListener error", e);
					}
				}
			});
		}
	}
	
	/**
	 * Example: progress 0.25 with duration 200 gives elapsed 50, remaining 150 and total 200.
	 */
	private void updatePlayProgressListener(PlayProgressListener l, double progress, double duration)
	{
		// progress is a percentage (i.e. [0, 1.0])
		l.progress(progress * duration, (1.0 - progress) * duration, duration, this);
	}
	
	/**
	 * Unlike play progress, buffering updates are called directly on the calling thread, not
	 * posted.
	 */
	private void updateBefferingProgressListeners(double bufferProgress) 
	{
		for (PlayProgressListenerContainer plc : playProgressListeners.values())
			updateBefferingProgressListener(plc.l, bufferProgress);
	}

	private void updateBefferingProgressListener(PlayProgressListener l, double bufferProgress) 
	{
		l.bufferingProgress(bufferProgress, this);
	}
	
	// AudioStreamerListener Start
	public void onBufferingUpdate(AudioStreamer audioStreamer, double progress)
	{
		updateBefferingProgressListeners(progress);
	}

	/**
	 * Turns the streamer position into a fraction: position / playTime / 1000, so position 60000
	 * with play time 240 gives 0.25, and listeners receive 60 elapsed.
	 */
	public void onProgressUpdate(AudioStreamer audioStreamer, double progress)
	{
		Song s = getCurrentSong();
		if (s != null)
			updatePlayProgressListeners((progress / s.getPlayTime()) / 1000, s.getPlayTime());
	}

	/**
	 * Completions during a transition, which come from stopForTransition's streamer.stop, and
	 * completions after the queue ran out are ignored. Otherwise the player advances if connected,
	 * or flags the track for resume on reconnect.
	 */
	public void onCompletion(AudioStreamer audioStreamer)
	{
		Logger.i(TAG, "onCompletion called with state: " + playMode + ", streamer state: " + audioStreamer.getState());
		if (playMode == PlayModeEnum.TRANSITIONING)
		{
			Logger.i(TAG, "ignore AudioStreamer.onCompletion due to PlayModeEnum.TRANSITIONING");
		}
		else if (stopedPlayingAfterNoSongsToPlay)
		{
			Logger.i(TAG, "ignore stopedPlayingAfterNoSongsToPlay");
		}
		else
		{
			if (NetworkConnectivity.sharedNetworkConnectivity().isConnected(false)) // TODO: is changing PlayModeEnum.TRANSITION> over to PlayModeEnum.PAUSED good?
				next();
			else
				playbackStoppedByNetworkOutage = true;
		}
	}

	/**
	 * A paused streamer maps to STOPPED. Error maps to STOPPED only outside a transition, so a
	 * failure while stopping the old track does not end the transition. Other states leave the
	 * mode unchanged.
	 */
	public void onStateChange(AudioStreamer audioStreamer, AudioStreamer.StateEnum state)
	{
		Logger.i(TAG, "onStateChange " + state + ", current state: " + playMode);
		
		// if we're transfering between tracks we can get a state change to STOPPED/PAUSED when calling AudioStreamer.stop()
		// that said, we're "correcting" this by *always* setting the state to TRANSITIONING for the duration of a transition. See stopForTransition()
		
		if (audioStreamer.isPlaying())
			playMode = PlayModeEnum.PLAYING;
		else if (state.isBuffering())
			playMode = PlayModeEnum.BUFFERING;
		else if (state.isPaused())
			playMode = PlayModeEnum.STOPPED;
		else if (state == AudioStreamer.StateEnum.Error && playMode != PlayModeEnum.TRANSITIONING)
			playMode = PlayModeEnum.STOPPED;
		
		// If the streamer starts while play is held or disabled, it is paused at once; canPlay
		// also sets resumeOnPlayHold when a hold exists.
		if (audioStreamer.isPlaying() && canPlay() == false)
		{
			stop();
		}
		
		Logger.i(TAG, "onStateChange state changed to: " + playMode);
		updatePlayerListeners(PlayerListenerAction.PLAY_MODE_CHANGED);
	}
	// AudioStreamerListener end
	
	public synchronized void configurePlayer(Activity activity)
	{
		if (!playerConfigured)
		{
			setBackgroundModes(activity);
			configureAudioFocusListener(activity);
			playerConfigured = true;
			volumeControl = VolumeControl.sharedVolumeControl(activity, streamer);
		}
	}
	
	public synchronized boolean isPlayerConfigured()
	{
		return playerConfigured;
	}
	
	/**
	 * Requests full audio focus for the music stream; focus changes then arrive at
	 * onAudioFocusChange.
	 */
	public void configureAudioFocusListener(Context context)
	{
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * A partial wake lock, set through the streamer, lets the CPU keep running with the screen
	 * off.
	 */
	public void setBackgroundModes(Activity activity)
	{
		streamer.setWakeMode(activity, PowerManager.PARTIAL_WAKE_LOCK);
	}
	
	public VolumeControl getVolumeControl()
	{
		return volumeControl;
	}
	
	/**
	 * Playback resumes only if the outage flag was set; disconnect events do nothing here.
	 */
	@Subscribe public void onEventNetworkConnectivity(EventNetworkConnectivity event)
	{
		if (event.connected)
		{
			if (playbackStoppedByNetworkOutage)
			{
				playbackStoppedByNetworkOutage = false;
				play();
			}
		}
	}
	
	public void destroy() {
		AZGlobals.sharedInstance().getAppBus().unregister(this);
	}

	/**
	 * Returns false while any hold exists or the player is disabled. An attempt made during a hold
	 * also sets resumeOnPlayHold, so removePlayHold carries it out later.
	 */
	public boolean canPlay() 
	{
		boolean res = true;
		if (this.playHeld())
		{
			resumeOnPlayHold = true;
		}
		if (this.playHeld() || this.enabled==false)
			res = false;
		return res;
	}

	public boolean playHeld()
	{
		return playHolds.size() > 0;
	}
	

	/**
	 * Pauses active playback, buffering included, and marks it for resume.
	 */
	public synchronized void addPlayHold(Object holder) {
		playHolds.add(holder);
		if (playMode.isPlaying()) 
		{
			stop();// resumed by removePlayHold
			resumeOnPlayHold = true;
		}
	}

	/**
	 * Removing a holder that is not present still runs the check. Playback resumes only once the
	 * last hold is gone.
	 */
	public synchronized void removePlayHold(Object holder) {
		playHolds.remove(holder);
		if (playHolds.size() == 0 && resumeOnPlayHold == true)
		{
			play();
			resumeOnPlayHold = false;
		}
	}
}
