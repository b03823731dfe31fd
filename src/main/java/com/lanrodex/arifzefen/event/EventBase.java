package com.lanrodex.arifzefen.event;

import android.os.Handler;
import android.os.Looper;

import com.lanrodex.arifzefen.data.AZGlobals;

/**
 * Parent class for all events sent over the app bus.
 */
public class EventBase {

  /**
   * Convenience method to publish the event on the app bus.
   */
  public void publish() {
    AZGlobals.sharedInstance().getAppBus().post(this);
  }

    /**
     * Convenience method to delay an event on the app bus.
     *
     * @param delay length of time to delay the event in milliseconds.
     */
    public void publish(long delay) {
        // Inside the Runnable, this would name the Runnable, so the event is captured here first.
        final EventBase base = this;
        // The main looper means the delayed post always reaches the bus from the main thread,
        // whatever thread called this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AZGlobals.sharedInstance().getAppBus().post(base);
            }
        }, delay);
    }
}
