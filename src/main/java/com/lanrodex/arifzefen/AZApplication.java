/*
 * Passes the Application to AZGlobals.setup, then runs the base onCreate, at each process start.
 */
package com.lanrodex.arifzefen;

import android.app.Application;

import com.lanrodex.arifzefen.data.AZGlobals;

public class AZApplication extends Application {
    @Override
    public void onCreate() {
        AZGlobals.setup(this);
        super.onCreate();
    }
}
