/*
 * Polls the device's active network through ConnectivityManager and publishes an
 * EventNetworkConnectivity whenever the connected, broadband or cellular state changes. One
 * process-wide instance is used; configure must supply the Activity used for system service
 * lookups, and it registers the instance on the app bus so produceEventNetworkConnectivity can
 * answer new subscribers. startNetworkMonitor runs the first check after a delay through
 * AsyncHelper, and each check then reposts itself on the Handler until stopNetworkMonitor sets the
 * flag that the next check reads. The isX(boolean) queries read either the last published snapshot
 * or a fresh system lookup.
 */
package com.lanrodex.arifzefen.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.event.EventNetworkConnectivity;
import com.lanrodex.common.util.AsyncHelper;
import com.squareup.otto.Produce;

public class NetworkConnectivity {

    /**
     * Created lazily by sharedNetworkConnectivity and never replaced afterwards.
     */
    private static NetworkConnectivity sharedNetworkConnectivity = null;
    /**
     * Null until configure runs, and startNetworkMonitor refuses to start while it is null.
     */
    private Activity activity = null;
    /**
     * Created with the Looper of the thread that first obtains the instance, so every rescheduled
     * check runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The pending poll, kept so that a later check can cancel it before posting its own.
     */
    private Runnable runnable = null;
    /**
     * Read at the start of each poll, so a stop ends the loop at its next run rather than
     * cancelling the post.
     */
    private boolean stopRequested = false;
    private boolean monitorStarted = false;
    /**
     * Only replaced when a snapshot is published; it stays null until the first check runs.
     */
    private EventNetworkConnectivity lastNetworkConnectivity = null;

    /**
     * The next poll's delay is chosen from the connected flag of the last published snapshot.
     */
    public final static int MONITOR_RATE_WHEN_CONNECTED_MS = 5000;
    public final static int MONITOR_RATE_WHEN_DISCONNECTED_MS = 1000;
    
    private NetworkConnectivity() {
    }

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances.
     */
    public synchronized static NetworkConnectivity sharedNetworkConnectivity() {
        if (NetworkConnectivity.sharedNetworkConnectivity == null) {
            NetworkConnectivity.sharedNetworkConnectivity = new NetworkConnectivity();
        }

        return NetworkConnectivity.sharedNetworkConnectivity;
    }
    
    /**
     * Must run before startNetworkMonitor, because polling and lookups need the Activity.
     */
    public void configure(Activity activity) {
        this.activity = activity;
        
        AZGlobals.sharedInstance().getAppBus().register(this);
    }

    /**
     * Returns false only when no Activity is configured; a call while already running returns true
     * and keeps the first delay.
     */
    public synchronized boolean startNetworkMonitor(long delayMS) {

        boolean result = false;

        if (activity != null) {

            if (monitorStarted) {
                result = true;
            } else {
                // Cleared so that a monitor stopped earlier can be started again.
                stopRequested = false;
                monitorStarted = true;
                
                // Only this first check waits delayMS; every later check is posted by
                // doCheckConnection at the monitor rate.
                AsyncHelper.perform(new Runnable() {
                    public void run() {
                        doCheckConnection(false);
                    }

                }, delayMS);

                result = true;
            }
        }

        return result;
    }

    public synchronized void stopNetworkMonitor() {
        stopRequested = true;
        monitorStarted = false;
    }

    /**
     * requestPublish forces a publish even when nothing changed; the callers shown here pass
     * false.
     */
    private void doCheckConnection(boolean requestPublish) {

        if (stopRequested) {
            // No new post is made, so the loop ends here.
            runnable = null;
        } else {
            EventNetworkConnectivity networkConnectivity = this.produceEventNetworkConnectivity();
            // Publishing only on change means a steady network yields one event, not one on every
            // poll.
            if ( !networkConnectivity.isEqual(lastNetworkConnectivity) || requestPublish) {
                networkConnectivity.publish();
                lastNetworkConnectivity = networkConnectivity;
            }

            // A loop left from an earlier start ends here, so only one loop polls.
            handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                public void run() {
                    doCheckConnection(false);
                }
            };

            // For example, while connected the next check comes 5000 ms later; after a drop it
            // comes 1000 ms later, until the connection returns.
            handler.postDelayed(runnable, lastNetworkConnectivity.connected ? MONITOR_RATE_WHEN_CONNECTED_MS : MONITOR_RATE_WHEN_DISCONNECTED_MS);
        }
    }

    /**
     * When true, it reads the cached snapshot and reports true before any check has run. When
     * false, it queries the system now, and no active network gives false.
     */
    public boolean isConnected(boolean utilizeInnerHandler) {
        boolean result;

        if (utilizeInnerHandler) {
            result = (lastNetworkConnectivity != null) ? lastNetworkConnectivity.connected : true;
        } else {
            result = this.isConnected(this.getNetworkInfo());
        }

        return result;
    }

    /**
     * The cached onWiFi flag comes from the broadband test, so it is also true on WiMAX or
     * Ethernet.
     */
    public boolean isOnBroadband(boolean utilizeInnerHandler) {
        boolean result;

        if (utilizeInnerHandler) {
            result = (lastNetworkConnectivity != null) ? lastNetworkConnectivity.onWiFi : true;
        } else {
            result = this.isOnBroadband(this.getNetworkInfo());
        }

        return result;
    }
    
    public boolean isOnCellular(boolean utilizeInnerHandler) {
        boolean result;

        if (utilizeInnerHandler) {
            result = (lastNetworkConnectivity != null) ? lastNetworkConnectivity.onCell : true;
        } else {
            result = this.isOnCellular(this.getNetworkInfo());
        }

        return result;
    }
    
    /**
     * A null NetworkInfo means there is no active network, which counts as disconnected.
     */
    private boolean isConnected( NetworkInfo networkInfo ) {
        boolean result = false;
        
        if ( networkInfo != null ) {
            result = networkInfo.isConnected();
        }
        
        return result;
    }

    /**
     * Any failure, including the case where configure has not yet run, is swallowed and returns
     * null, so callers see no network.
     */
    private NetworkInfo getNetworkInfo() {
        
        NetworkInfo result = null;
        
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            result = cm.getActiveNetworkInfo();
        } catch (Exception ex) {
        }
        
        return result;
    }

    /**
     * Only the mobile network types count; any other type, or null, gives false.
     */
    private boolean isOnCellular(NetworkInfo networkInfo ) {
        
            boolean result = false;
            
            if (networkInfo != null ) {

                switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    result = true;
                    break;
                }
             }
      
             return result;
    }
    
    /**
     * WiFi, WiMAX and Ethernet count as broadband; any other type, or null, gives false.
     */
    private boolean isOnBroadband(NetworkInfo networkInfo ) {
        
        boolean result = false;
        
        if (networkInfo != null ) {

            switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_ETHERNET:
                result = true;
                break;
            }
         }
  
         return result;
}

    /**
     * Otto calls this producer for each new subscriber, so it reports the state at that moment;
     * each poll also calls it to build its snapshot.
     */
    @Produce
    public EventNetworkConnectivity produceEventNetworkConnectivity() {
        
        NetworkInfo networkInfo = this.getNetworkInfo();
        
        return EventNetworkConnectivity.create(this.isConnected(networkInfo), this.isOnBroadband(networkInfo), this.isOnCellular(networkInfo));
    }
}
