package com.lanrodex.arifzefen.event;

import android.support.v4.app.Fragment;

/**
 * Event indicating the top most modal fragment should be hidden over the active fragment.
 */
public class EventHideModalFragment extends EventBase {

    public final Fragment fragment;

    public EventHideModalFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Always leaves fragment null, so subscribers must accept a null fragment.
     */
    public static EventHideModalFragment Instance() {
        return new EventHideModalFragment(null);
    }

    public static EventHideModalFragment Instance(Fragment fragment) {
        return new EventHideModalFragment(fragment);
    }
}
