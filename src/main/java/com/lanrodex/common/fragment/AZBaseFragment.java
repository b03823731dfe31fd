/*
 * Ties app-bus registration to the view's lifetime: it registers in onViewCreated and unregisters
 * in onDestroyView. It also logs a timed Flurry "view_presented" event from onResume to onPause,
 * keyed by class name and title. The created view is kept in mContainerView for findViewById.
 * setupHeaderLayout can wrap that view under a header whose drawer and now-playing buttons publish
 * sliding-menu toggle events.
 */
package com.lanrodex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;

/**
 * Base fragment that registers with the app bus and logs view events.
 *
 */
public class AZBaseFragment extends Fragment
{

    protected View mContainerView;
    protected String title = null;

    /*
     * Life Cycle Routines
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // This is stored before anything else, so findViewById and setupHeaderLayout work once
        // this method has run.
        this.mContainerView = view ;

        onRegisterWithBus();

        super.onViewCreated(view, savedInstanceState);
    }

    protected void onRegisterWithBus()
    {
        AZGlobals.sharedInstance().getAppBus().register(this);
    }

    protected void onUnregisterWithBus()
    {
        AZGlobals.sharedInstance().getAppBus().unregister(this);
    }

    public String getSimpleName()
    {
        // Anonymous classes report an empty simple name, so analytics fall back to "Fragment" for
        // them.
        String simpleName = this.getClass().getSimpleName();
        if (simpleName.trim().length() == 0)
            simpleName = "Fragment";
        return simpleName;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Passing true makes the event timed; onPause ends it with the same parameters.
        FlurryAgent.logEvent("view_presented", AZUtility.getMap("view_type", getSimpleName(), "view_detail", title != null ? title : ""), true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        FlurryAgent.endTimedEvent("view_presented", AZUtility.getMap("view_type", getSimpleName(), "view_detail", title != null ? title : ""));
    }

    @Override
    public void onDestroyView()
    {
        onUnregisterWithBus();

        super.onDestroyView();
    }

    /*
     * View Helper Routines
     */
    protected View findViewById(int id)
    {
        // Returns null before onViewCreated has stored a view.
        return (this.mContainerView != null) ? this.mContainerView.findViewById(id) : null;
    }

    /**
     * Requires an attached activity and a stored view. The title parameter sets only the header
     * text, and analytics still read the field.
     */
    protected View setupHeaderLayout(String title)
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.az_base_fragment_header, null, true);
        ((TextView) layout.findViewById(R.id.title)).setText(title);

        layout.findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                new EventSlidingMenu(AZTopActivity.ViewMode.DRAWER_TOGGLE).publish();
            }
        });
        layout.findViewById(R.id.nowplaying).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                new EventSlidingMenu(AZTopActivity.ViewMode.NOWPLAYING_TOGGLE).publish();
            }
        });
        // The original view is appended after the header's own children.
        layout.addView(this.mContainerView, layout.getChildCount());
        // Later findViewById calls search the whole header layout, so they find the header's views
        // as well as the original ones.
        this.mContainerView = layout;
        return this.mContainerView;
    }

}
