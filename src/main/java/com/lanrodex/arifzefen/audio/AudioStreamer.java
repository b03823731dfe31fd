/*
 * Streams audio from a URL through one MediaPlayer while tracking its own StateEnum, which follows
 * the MediaPlayer lifecycle, and reports every state change, playback position, buffering fraction
 * and completion to a single listener. play sets the source and starts asynchronous preparation;
 * onPrepared then starts playback and begins a self-rescheduling progress loop on a Handler. The
 * public control methods are synchronized. stop resets the player to Idle so that play can be
 * called again with a new URL.
 */
package com.lanrodex.arifzefen.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.lanrodex.common.util.Logger;

public class AudioStreamer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

	private static final String TAG = "com.lanrodex.zikister.AUDIO_STREAM";
	MediaPlayer mediaPlayer;
    AudioStreamerListener listener;
    private StateEnum state = StateEnum.Idle;
    /**
     * new Handler() binds to the constructing thread's Looper, so progress callbacks run on that
     * thread.
     */
    final Handler handler = new Handler();
    static final int PROGRESS_UPDATE_MS = 1000;
    String url;

    /**
     * The listener already gets an Idle change during construction, so it must be ready to handle
     * callbacks before this constructor returns.
     */
    public AudioStreamer(AudioStreamerListener listener){
        this.listener = listener;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        updateState(StateEnum.Idle);
    }
    
    public final StateEnum getState(){
    	return state;
    }

    public boolean isPlaying() {
        // Asks the MediaPlayer directly; the tracked state is not consulted.
        return state.isPlaying(mediaPlayer);
    }

    /**
     * setDataSource is valid only on an idle player, so stop must be called before playing another
     * URL; otherwise the exception is logged and the state stays unchanged.
     */
    public synchronized void play(final String url){
        Logger.i(TAG, "asked to play url/" + url);
        try {
            this.url = url;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this.url);

            updateState(StateEnum.Initialized);

            // prepareAsync returns at once, so the listener sees Initialized and then Preparing
            // here, and Prepared and Started later from onPrepared.
            mediaPlayer.prepareAsync();

            updateState(StateEnum.Preparing);
        }catch(Exception e){
            Logger.e(TAG, "error preparing to play url/" + url, e);
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp){
        Logger.i(TAG, "prep completing, about to play url/" + url);
        updateState(StateEnum.Prepared);
        mp.start();
        updateState(StateEnum.Started);
        primaryProgressUpdater();
    }

    public synchronized void resume(){
        // Only a Paused stream is restarted; in any other state this does nothing.
        if(state.isPaused()) {
            mediaPlayer.start();
            updateState(StateEnum.Started);
            primaryProgressUpdater();
        }
    }

    public synchronized void seekTo(final int seelToMs){
        // Goes straight to the MediaPlayer without changing the tracked state.
        mediaPlayer.seekTo(seelToMs);
    }

    public synchronized void pause(){
        // Checks the MediaPlayer itself, so calling pause while the stream is still preparing does
        // nothing.
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            updateState(StateEnum.Paused);
        }
    }

    public synchronized void stop(){

        // reset drops the data source and returns the MediaPlayer to idle, and the tracked state
        // becomes Idle rather than Stopped.
        mediaPlayer.reset();
        updateState(StateEnum.Idle);
    }

    /**
     * Update The ProgressBar
     */
    private void primaryProgressUpdater() {
        // The loop reports the position in milliseconds unless the state is Error, then
        // reschedules itself while the state is Paused, any state from Initialized to
        // PlaybackCompleted, or actual playback. For example, after stop the state is Idle, so the
        // next tick reports once more and the loop ends.
        if(state != StateEnum.Error)
            listener.onProgressUpdate(this, mediaPlayer.getCurrentPosition());
        if(mediaPlayer.isPlaying()|| state.isExpandedPlaying()|| state.isPaused() || state.isBuffering()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primaryProgressUpdater();
                }
            }, PROGRESS_UPDATE_MS);

        }
    }

    // ---------------------------------------------------------------------
    // StateChange support
    private synchronized void updateState(final StateEnum newState) {
        this.state = newState;

        // The listener runs while this object's lock is held.
        listener.onStateChange(this, this.state);
    }

    public interface AudioStreamerListener{
        public void onStateChange(AudioStreamer streamer, StateEnum newState);

        public void onProgressUpdate(AudioStreamer streamer, double progress);

        public void onBufferingUpdate(AudioStreamer streamer, double percent);

        public void onCompletion(AudioStreamer streamer);
    }

    // ---------------------------------------------------------------------
    // valid states
    public enum StateEnum {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Paused,
        Stopped,
        PlaybackCompleted,
        Error;

        public boolean isPlaying(final MediaPlayer mp){
            // Ignores the enum value and reports only what the MediaPlayer says.
            return mp.isPlaying();
        }

        public boolean isPaused(){
            return this == Paused;
        }

        public boolean isBuffering(){
            // Every state from source set to prepared counts as buffering.
            return this == Initialized || this == Preparing || this==Prepared;
        }

        public boolean isExpandedPlaying(){
            switch(this){
                case Prepared:
                case Started:
                case Paused:
                case Stopped:
                case PlaybackCompleted:
                    return true;
                default:
                    return false;
            }
        }
    }

    // ---------------------------------------------------------------------
    // translate MediaPlayer callbacks
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.i(TAG, "onCompletion url/" + url);
        // After an error the state stays Error; otherwise the stream has played to its end.
        if (state != StateEnum.Error)
            updateState(StateEnum.PlaybackCompleted);

    	listener.onCompletion(this);
	}

    @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Converts MediaPlayer's 0 to 100 percent into a fraction, so 45 becomes 0.45.
		listener.onBufferingUpdate(this, (double)percent / 100);
	}
    
    @Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i(TAG, "onError url/" + url);

		updateState(StateEnum.Error);
		// Returning false makes MediaPlayer call onCompletion next, which keeps the state at Error
		// but still notifies the listener.
		return false;
	}

	public void setWakeMode(Context context, int mode) {
		// MediaPlayer needs the WAKE_LOCK permission for this call to take effect.
		mediaPlayer.setWakeMode(context, mode);
	}

	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}
}
