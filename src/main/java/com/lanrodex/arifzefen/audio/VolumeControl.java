/*
 * Splits a requested volume between the Android music stream level and a gain applied by the
 * streamer, so that their product comes close to any value from 0 to 1 even though the stream has
 * only whole-number steps. One shared instance is created on first request. setVolume writes the
 * stream and then derives the gain, and getVolume multiplies the two back together. Low-volume
 * mode pushes a fixed 0.1 gain without changing the stored gain. A self-rescheduling handler poll
 * compares getVolume once per interval and notifies listeners on the UI thread when it moves by
 * 0.01 or more.
 */
package com.lanrodex.arifzefen.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class VolumeControl {
  /**
   * Receives the combined stream-times-gain volume, from 0 to 1.
   */
  public interface VolumeChangeListener {
    public void volumeChanged(float newVolumeValue);
  }

  /**
   * Lazily created singleton; only the arguments of the first request are used.
   */
  private static VolumeControl sharedVolumeControl = null;
  /**
   * Number of music stream steps, read in the constructor; dividing a step index by it gives a 0–1
   * fraction.
   */
  private static float SYSTEM_MAX_VOLUME;
  /**
   * Scales a difference so that a result of 1 means 0.01; both setVolume and the monitor use this
   * threshold.
   */
  private static final float GRANUTALITY = 100;

  /**
   * Gain passed to the streamer. The volume that listeners see is this multiplied by the stream
   * fraction.
   */
  private float playerVolume = 1.0f;
  /**
   * Set only when entering the mode actually lowered the gain, so that exitLowVolumeMode restores
   * only what it overrode.
   */
  private boolean inLowVolumeMode = false;
  private final AudioManager audioManager;
  private final AudioStreamer audioStreamer;
  private final Handler handler = new Handler();
  private final List<VolumeChangeListener> volumeChangeListeners =
      new ArrayList<VolumeControl.VolumeChangeListener>();
  private final Activity activity;

  /**
   * Synchronized so that two first calls cannot build two instances; later activity and streamer
   * arguments are ignored.
   */
  public static synchronized VolumeControl sharedVolumeControl(Activity activity,
      AudioStreamer audioStreamer) {
    if (sharedVolumeControl == null) {
      sharedVolumeControl = new VolumeControl(activity, audioStreamer);
    }
    return sharedVolumeControl;
  }

  private VolumeControl(Activity activity, AudioStreamer audioStreamer) {
    this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    this.audioStreamer = audioStreamer;
    this.activity = activity;
    SYSTEM_MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  /**
   * Sets the player volume from 0.0f to 1.0f
   * 
   * @param volume a float between 0.0 and 1.0
   */
  public void setVolume(float volume) {
    // ceil rounds up, so with 15 steps a request of 0.5 sets step 8 rather than 7, and the gain
    // then trims the excess.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
        (int) Math.ceil(SYSTEM_MAX_VOLUME * volume), AudioManager.FLAG_SHOW_UI);

    // Reads the level back from the system rather than reusing the computed step, so the gain
    // matches what was really applied.
    float systemVolume = getSystemVolume();
    // The remainder goes into player gain: 0.5 / 0.533 = 0.9375, so getVolume returns 0.5. Below
    // the 0.01 threshold the stream alone gives the volume and the gain goes back to 1. A request
    // of 0 reads back as 0 and never reaches the division.
    if (Math.abs(systemVolume - volume) * GRANUTALITY >= 1) {
      this.playerVolume = volume / systemVolume;
    } else {
      this.playerVolume = 1.0f;
    }
    audioStreamer.setVolume(playerVolume);
  }

  /**
   * Ignores the low-volume override because it reads the stored gain, not the 0.1 sent to the
   * streamer.
   */
  public float getVolume() {
    return getSystemVolume() * playerVolume;
  }

  /**
   * Lowers the gain only when it is above 0.1. Otherwise the flag stays false and exit does
   * nothing; playerVolume itself is never changed here.
   */
  public synchronized void enterLowVolumeMode() {
    if (playerVolume > 0.1f) {
      audioStreamer.setVolume(0.1f);
      inLowVolumeMode = true;
    }
  }

  /**
   * Restores the stored gain, which may have been changed by setVolume while the mode was active.
   */
  public synchronized void exitLowVolumeMode() {
    if (inLowVolumeMode) {
      audioStreamer.setVolume(playerVolume);
      inLowVolumeMode = false;
    }
  }

  /**
   * Current step divided by the maximum, for example 8 / 15 = 0.533.
   */
  private float getSystemVolume() {
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / SYSTEM_MAX_VOLUME;
  }

  /**
   * Calls the new listener at once with the current volume, so it starts in sync before any
   * monitor change.
   */
  public synchronized void addVolumeChangeListener(VolumeChangeListener l) {
    volumeChangeListeners.add(l);
    l.volumeChanged(getVolume());
  }

  public synchronized void removeVolumeChangeListener(VolumeChangeListener l) {
    volumeChangeListeners.remove(l);
  }

  public void removeAllVolumeChangeListeners() {
    volumeChangeListeners.clear();
  }


  /**
   * Checked at the start of each poll; volatile so that a stop from another thread is seen.
   */
  private volatile boolean stopVolumeMonitor;

  public void startVolumeMonitor() {
    // A poll still posted from before a quick stop is dropped, so only one loop runs.
    handler.removeCallbacksAndMessages(null);
    // The flag is cleared and the baseline set before the first poll, so an unchanged volume does
    // not notify.
    stopVolumeMonitor = false;
    monitoredVolume = getVolume();
    primaryVolumeUpdater();
  }

  public void stopVolumeMonitor() {
    // Takes effect at the next poll, which returns without rescheduling, and that ends the loop.
    stopVolumeMonitor = true;
  }

  /**
   * Reading from the previous poll that the next one compares against.
   */
  private volatile float monitoredVolume;

  /**
   * Posts the loop to the activity's UI thread, so listeners run there whatever thread polled.
   */
  private void notifyVolumeListenersOnMainThread(final float volume) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        for (VolumeChangeListener l : volumeChangeListeners) {
          l.volumeChanged(volume);
        }
      }
    });
  }

  static final int VOLUME_MONITOR_RATE_MS = 1000;

  /**
   * Each run compares, records and schedules itself again. A move from 0.40 to 0.405 gives 0.5,
   * below 1, so no one is notified, but the baseline still becomes 0.405.
   */
  private void primaryVolumeUpdater() {
    if (!stopVolumeMonitor) {
      float volumeNow = getVolume();
      if (Math.abs(volumeNow - monitoredVolume) * GRANUTALITY >= 1) {
        notifyVolumeListenersOnMainThread(volumeNow);
      }
      // Updated on every poll, not only when listeners were notified.
      monitoredVolume = volumeNow;
      handler.postDelayed(new Runnable() {

        public void run() {
          primaryVolumeUpdater();
        }
      }, VOLUME_MONITOR_RATE_MS);
    }
  }
}
