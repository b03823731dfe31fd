package com.lanrodex.arifzefen.event;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Event indicating that a new fragment is being shown on the active activity.
 */
public class EventPresentFragment extends EventBase {

    public final Fragment fragment;
    /**
     * Defaults: added to the back stack, opened with the standard transition, with no name or
     * title.
     */
    public boolean addToBackStack = true;
    public String name = null;
    public int transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    public String title = null;

    public EventPresentFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Convenience factory method to create an {@code EventPresentFragment}.
     *
     * @param fragment The fragment to be presented.
     * @return A basic fragment transaction event.
     */
    public static EventPresentFragment Instance(Fragment fragment) {
        return new EventPresentFragment(fragment);
    }

    /**
     * Convenience factory method for creating an {@code EventPresentFragment}.
     *
     * @param fragment       The fragment to be presented.
     * @param transitionType The animation to use during the presentation transition.
     * @param addToBackStack Whether the fragment should be included in the back stack.
     * @return A standardized Fragment event.
     */
    public static EventPresentFragment Instance(Fragment fragment,
                                                int transitionType,
                                                boolean addToBackStack) {

        // The one-argument factory keeps the defaults; this overload is the way to change the
        // transition and back-stack behaviour.
        EventPresentFragment newEvent = new EventPresentFragment(fragment);
        // Any int is stored as given; it is expected to be one of the FragmentTransaction TRANSIT_
        // constants.
        newEvent.transition = transitionType;
        newEvent.addToBackStack = addToBackStack;
        return newEvent;
    }
}
