package com.lanrodex.arifzefen.event;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * An event indicating a fragment should be shown over the active fragment.
 */
public class EventPresentModalFragment extends EventBase {

    public final Fragment fragment;
    /**
     * By default a cancel button shows, the action button is hidden, the standard open transition
     * is used and the fragment is added to the back stack.
     */
    public boolean addToBackStack = true;
    public String name = null;
    public int transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    public String title = null;
    public boolean showsCancel = true;
    public boolean showsAction = false;
    public String actionTitle = null;
    /**
     * Null by default; only the action overloads set it.
     */
    public View.OnClickListener onActionClickListener = null;

    public EventPresentModalFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Convenience factory method to create an {@code EventPresentModalFragment} to be shown over
     * the currently active fragment.
     *
     * @param fragment The modal fragment to be presented.
     * @param title    The title of the modal fragment.
     * @return A new {@code EventPresentModalFragment}
     */
    public static EventPresentModalFragment Instance(Fragment fragment, String title) {
        // Only the title changes from the defaults, so this modal is added to the back stack,
        // unlike the action overload below.
        EventPresentModalFragment event = new EventPresentModalFragment(fragment);
        event.title = title;
        return event;
    }

    /**
     * Convenience factory method to create a new {@code EventPresentModalFragment} to be shown over
     * the currently active fragment.
     *
     * @param fragment            The fragment to be shown over the active fragment.
     * @param title               The title of the modal fragment.
     * @param actionTitle         The title of the action button.
     * @param onActionClickListener The action callback to be executed when clicking the action
     *                            button.
     * @return A new standardized modal fragment event.
     */
    public static EventPresentModalFragment Instance(Fragment fragment, String title, String actionTitle,
                                                     View.OnClickListener onActionClickListener) {

        // showsAction follows actionTitle, so a null title hides the action button. Cancel always
        // shows, and addToBackStack is false here although the field default is true.
        return EventPresentModalFragment.Instance(fragment, title, true, actionTitle != null,
                actionTitle, onActionClickListener, FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                false);
    }

    /**
     * Convenience factory method to create a new {@code EventPresentModalFragment} to be shown over
     * the currently active fragment.
     *
     * @param fragment            The fragment to be shown over the active fragment.
     * @param title               The title of the modal fragment.
     * @param showsCancel         Whether the fragment should include a cancel button.
     * @param showsAction         Whether the fragment should have a special action button.
     * @param actionTitle         The title of the action button.
     * @param onActionClickListener The action callback to be executed when clicking the action
     *                            button.
     * @param transitionType      The transition type to be used when presenting the modal fragment.
     * @param addToBackStack      Whether the modal fragment should be added to the back stack.
     * @return A new standardized modal fragment event.
     */
    public static EventPresentModalFragment Instance(Fragment fragment, String title,
                                                     boolean showsCancel, boolean showsAction, String actionTitle,
                                                     View.OnClickListener onActionClickListener, int transitionType,
                                                     boolean addToBackStack) {

        // Sets every field except name, which stays null. No check ties showsAction to a non-null
        // actionTitle or listener.
        EventPresentModalFragment newEvent = new EventPresentModalFragment(fragment);
        newEvent.title = title;
        newEvent.showsCancel = showsCancel;
        newEvent.showsAction = showsAction;
        newEvent.actionTitle = actionTitle;
        newEvent.onActionClickListener = onActionClickListener;
        newEvent.transition = transitionType;
        newEvent.addToBackStack = addToBackStack;
        return newEvent;
    }
}
