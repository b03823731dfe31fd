/*
 * Gives a ListFragment the same bus registration and Flurry view timing as the plain base
 * fragment, and builds the header during view creation. When title is set before onCreateView
 * runs, the standard list view is wrapped under a header whose drawer and now-playing buttons
 * publish sliding-menu toggles. With no title, the list view is returned unchanged. Registration
 * happens in onViewCreated and is undone in onDestroyView, so each view lifetime registers exactly
 * once.
 */
package com.lanrodex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;

/**
 * Base list fragment that adds a header when a title is set, registers with the app bus
 * and logs view events.
 *
 */
public abstract class AZBaseListFragment extends ListFragment
{
    protected String title = null;

    /*
     * View Creation Routines
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A title assigned after this point adds no header, but it still appears in the analytics
        // parameters.
        if (this.title != null)
        {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.az_base_fragment_header, null, true);
            ((TextView) layout.findViewById(R.id.title)).setText(this.title);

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
            // The list view goes after the header's children, and the wrapping layout becomes the
            // fragment's root view.
            layout.addView(view, layout.getChildCount());
            view = layout;
        }
        return view;
    }

    public String getSimpleName()
    {
        // Anonymous subclasses report an empty simple name, so "Fragment" is used instead.
        String simpleName = this.getClass().getSimpleName();
        if (simpleName.trim().length() == 0)
            simpleName = "Fragment";
        return simpleName;
    }

    /*
     * Life Cycle Routines
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        onRegisterWithBus();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Passing true starts a timed event, which onPause closes with matching parameters.
        FlurryAgent.logEvent("view_presented", AZUtility.getMap("view_type", getSimpleName(), "view_detail", title != null ? title : ""), true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FlurryAgent.endTimedEvent("view_presented", AZUtility.getMap("view_type", getSimpleName(), "view_detail", title != null ? title : ""));
    }

    protected void onRegisterWithBus()
    {
        AZGlobals.sharedInstance().getAppBus().register(this);
    }

    protected void onUnregisterWithBus()
    {
        AZGlobals.sharedInstance().getAppBus().unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        onUnregisterWithBus();

        super.onDestroyView();
    }
}
