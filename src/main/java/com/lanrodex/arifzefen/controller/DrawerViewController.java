/*
 * Drives the navigation drawer. It builds one list cell per DrawerMenuEnum constant, binds them to
 * a SimpleListAdapter on the container's list view, and fills a version label. Each constant
 * supplies its title, its two icons and its click action; the actions publish bus events (present
 * a fragment, show a modal onboarding fragment, hide the sliding menu) or start an external
 * intent. Cells are stored in ordinal order, so a list position, selectedIndex and getIndex all
 * refer to the same item. The controller registers on the app bus when built and unregisters in
 * destroy, and user-update events redraw the list.
 */
package com.lanrodex.arifzefen.controller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.activity.AZTopActivity.ViewMode;
import com.lanrodex.arifzefen.adapter.SimpleListAdapter;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.event.EventInteraction.AZInteractionType;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventOnboarding.OnboardingEventType;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.arifzefen.event.EventUserUpdated;
import com.lanrodex.arifzefen.fragment.AZArtistsFragment;
import com.lanrodex.arifzefen.fragment.AZGenreFragment;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment.OnboardingInitiatorCallback;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment.OnboardingType;
import com.lanrodex.arifzefen.fragment.AZPhoneHomeFragment;
import com.lanrodex.arifzefen.fragment.AZSearchFragment;
import com.lanrodex.arifzefen.fragment.AZUserPlaylistsFragment;
import com.lanrodex.common.util.AZToast;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DrawerViewController extends BaseViewController {
  ListView listView;
  SimpleListAdapter adapter;
  /**
   * Filled in ordinal order, so index i holds the constant whose getIndex is i.
   */
  List<DraweCellData> cells = new ArrayList<DraweCellData>();
  /**
   * Integer.MAX_VALUE means nothing is selected: the bounds check in getSelectedDrawerItem then
   * returns null, and no cell draws its selected icon.
   */
  int selectedIndex = Integer.MAX_VALUE;
  /**
   * Passed as the back-stack flag of every fragment event published from the drawer.
   */
  static final boolean ADD_TO_BACKSTACK = false;
  /**
   * Delay passed to publish when the drawer-hide event is sent.
   */
  static final int HEADER_ACTION_DELAY = 333;

  /**
   * Each call builds a new controller and registers it on the bus; an earlier one stays registered
   * until its destroy runs.
   */
  public static void Initialize(Activity activity, View view) {
    sharedInstance = new DrawerViewController(activity, view);
  }

  public DrawerViewController(Activity activity, View containerView) {
    super(activity, containerView);
    // Registration lets onEventUserUpdated receive events; destroy must undo it.
    AZGlobals.sharedInstance().getAppBus().register(this);
    // Enum constants exist once per process, so every constant keeps the activity of the most
    // recently built controller.
    for (DrawerMenuEnum item : DrawerMenuEnum.values()) {
      item.setActivity(activity);
      cells.add(new DraweCellData(item));
    }
    LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The container must hold a ListView with the framework list id, or the setAdapter call below
    // fails.
    listView = (ListView) findViewById(android.R.id.list);

    adapter =
        new SimpleListAdapter(activity, R.layout.az_drawer_cell, R.id.title, cells, inflater);
    listView.setAdapter(adapter);

    TextView version = (TextView) findViewById(R.id.version);
    version.setText(String.format("Version %s (%s)", AZGlobals.sharedInstance().getAppVersion(),
        "3189d48"));
  }

  public void destroy() {
    AZGlobals.sharedInstance().getAppBus().unregister(this);
  }

  /**
   * Selects the given drawer item by performing its click action
   */
  public void setSelectedDrawerItem(DrawerMenuEnum item) {
    // Records the selection before running the action; getImage reads selectedIndex to choose the
    // selected icon when cells are next drawn.
    selectedIndex = item.getIndex();
    cells.get(item.getIndex()).handleClick();
  }

  /**
   * null until an item is selected.
   */
  public DrawerMenuEnum getSelectedDrawerItem() {
    // With nothing selected the index is Integer.MAX_VALUE, which is never below the cell count,
    // so the result is null.
    return selectedIndex < cells.size() ? cells.get(selectedIndex).item : null;
  }

  @Subscribe
  public void onEventUserUpdated(EventUserUpdated event) {
    // Redraws every cell, so the LOGIN_LOGOUT title follows the new sign-in state.
    adapter.notifyDataSetChanged();
  }

  /**
   * Adapts a menu constant to the list data the adapter renders; title, icon and click all come
   * from the constant.
   */
  class DraweCellData extends SimpleListData {
    final DrawerMenuEnum item;

    public DraweCellData(DrawerMenuEnum item) {
      super();
      this.item = item;

    }

    @Override
    public String getTitle() {
      return item.getDisplayName();
    }

    @Override
    public String getSubtitle() {
      return "";
    }

    @Override
    public Bitmap getImage() {
      // Compares against the controller's selectedIndex, so only the cell for the selected
      // constant shows its selected icon.
      int iconResource =
          selectedIndex == item.getIndex() ? item.getIconSelectedResource() : item
              .getIconResource();
      // Decodes a new bitmap on every call.
      return BitmapFactory.decodeResource(activity.getResources(), iconResource);
    }

    @Override
    public boolean supportsClick() {
      return true;
    }

    /**
     * Given this is the data model wrapper, we let drawer menu enum do the actual work of doing the
     * action.
     */
    @Override
    public void handleClick() {
      item.clicked();
    }
  }

  public enum DrawerMenuEnum {
    HOME {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_home);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_home_g;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_home_g_selected;
      }

      @Override
      public void clicked() {
        EventPresentFragment.Instance(AZPhoneHomeFragment.Instance(),
            FragmentTransaction.TRANSIT_FRAGMENT_FADE, ADD_TO_BACKSTACK).publish();
        hideDrawer();
      }
    },
    ARTISTS {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_artists);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_artists;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_artists_selected;
      }

      @Override
      public void clicked() {
        EventPresentFragment.Instance(AZArtistsFragment.Instance(),
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, ADD_TO_BACKSTACK).publish();
        hideDrawer();
      }
    },
    SEARCH {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_search);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_search_g;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_search_g_selected;
      }

      @Override
      public void clicked() {
        EventPresentFragment.Instance(AZSearchFragment.Instance(),
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, ADD_TO_BACKSTACK).publish();
        hideDrawer();
      }
    },
    GENRE {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_genre);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_albums_g;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_albums_g_selected;
      }

      @Override
      public void clicked() {
        EventPresentFragment.Instance(AZGenreFragment.Instance(),
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, ADD_TO_BACKSTACK).publish();
        hideDrawer();
      }
    },
    MY_PLAYLISTS {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_my_playlists);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_user;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_user_selected;
      }

      @Override
      public void clicked() {
        // When signed out, shows a toast and a sign-in modal. Its callback opens the playlists
        // only on login or register completion and ignores other events. The drawer hides in both
        // branches.
        if (UserManager.sharedUserManager().userLoggedOn() == false) {
          AZToast.presentLong(activity, "Please login to access your playlists.");
          EventPresentModalFragment.Instance(
              AZOnboardingFragment.newInstance(OnboardingType.SIGN_IN,
                  new OnboardingInitiatorCallback() {
                    @Override
                    public void onOnboardingEvent(OnboardingEventType event) {
                      if (event == OnboardingEventType.LOGIN_COMPLETED
                          || event == OnboardingEventType.REGISTER_COMPLETED) {
                        EventPresentFragment.Instance(AZUserPlaylistsFragment.Instance(),
                            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, ADD_TO_BACKSTACK)
                            .publish();
                      }
                    }

                  }), "Login to " + Build.APP_DISPLAY_NAME).publish();
        } else {
          EventPresentFragment.Instance(AZUserPlaylistsFragment.Instance(),
              FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, ADD_TO_BACKSTACK).publish();
        }
        hideDrawer();
      }
    },
    LOGIN_LOGOUT {
      @Override
      public String getDisplayName() {
        // Title follows sign-in state at the time it is read, which is why user updates trigger a
        // redraw.
        return AZGlobals.getResources().getString(
            UserManager.sharedUserManager().userLoggedOn() ? R.string.az_drawer_action_logout
                : R.string.az_drawer_action_login);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_social_person;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_social_person;
      }

      @Override
      public void clicked() {
        // Signed in: logs out, then publishes an onboarding LOGOUT_COMPLETE event and a Logout
        // interaction. Signed out: opens the sign-in modal without a callback, so nothing is
        // opened after login.
        if (UserManager.sharedUserManager().userLoggedOn()) {
          UserManager.sharedUserManager().logout(activity);
          AZToast.presentLong(activity, "You've been logged out");
          EventOnboarding.newInstance(OnboardingEventType.LOGOUT_COMPLETE).publish();
          AZInteractionType.Logout.publish();
        } else {
          EventPresentModalFragment.Instance(
              AZOnboardingFragment.newInstance(OnboardingType.SIGN_IN),
              "Login to " + Build.APP_DISPLAY_NAME).publish();
        }
        hideDrawer();

      }
    },
    SHARE_APP {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_action_share_app);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_social_share_light;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_social_share_light;
      }

      @Override
      public void clicked() {
        promptAppRateShare();
        hideDrawer();

      }
    },
    FEEDBACK {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_action_feedback);
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_content_edit;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_content_edit;
      }

      @Override
      public void clicked() {
        // Builds a send intent addressed to Build.SUPPORT_EMAIL with the subject "Feedback: <app
        // name>(<version>/<version code>)", and offers it through a chooser.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {Build.SUPPORT_EMAIL});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: "
            + AZGlobals.sharedInstance().getApplicationName() + "("
            + AZGlobals.sharedInstance().getAppVersion() + "/"
            + AZGlobals.sharedInstance().getAppVersionCode() + ")");
        // The body starts with blank lines and a separator, followed by the device model and the
        // Android version code.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n_________\n On my " + AZGlobals.getDeviceModel()
            + " (" + AZGlobals.getAndroidVersionCode() + ")");
        activity.startActivity(Intent.createChooser(sendIntent, "Feedback"));
        hideDrawer();
      }
    },
    RATE_US {
      @Override
      public String getDisplayName() {
        return AZGlobals.getResources().getString(R.string.az_drawer_action_rate_app) + " "
            + Build.APP_DISPLAY_NAME;
      }

      @Override
      public int getIconResource() {
        return R.drawable.icon_drawer_rating_good_light;
      }

      @Override
      public int getIconSelectedResource() {
        return R.drawable.icon_drawer_rating_good_light;
      }

      @Override
      public void clicked() {
        promptAppRateShare();
        hideDrawer();
      }
    };


    /**
     * Localized label looked up through AZGlobals resources each time it is called.
     */
    public abstract String getDisplayName();

    public abstract int getIconResource();

    /**
     * Drawable shown when this constant's ordinal equals the controller's selectedIndex.
     */
    public abstract int getIconSelectedResource();

    /**
     * A particular enumerated menu has been clicked
     */
    public abstract void clicked();

    /**
     * Null until the controller's constructor calls setActivity; clicked and promptAppRateShare
     * depend on it.
     */
    Activity activity;

    /**
     * Ordinal, which matches the constant's position in the controller's cells list.
     */
    public int getIndex() {
      return ordinal();
    }

    protected void hideDrawer() {
      /*
       * This will cause subscription to fire on event sliding menu, to cause the menu to be hidden
       * by the activity Viewmode
       */
      new EventSlidingMenu(ViewMode.DRAWER_HIDE).publish(HEADER_ACTION_DELAY);
    }

    public void setActivity(Activity activity) {
      this.activity = activity;
    }

    /**
     * Used by both SHARE_APP and RATE_US. It opens the app's own store page through a market URI,
     * or shows a long toast when no activity can handle that URI.
     */
    protected void promptAppRateShare() {
      Uri uri = Uri.parse("market://details?id=" + AZGlobals.sharedInstance().getPackageName());
      Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
      // queryIntentActivities lists the activities that can handle the intent; an empty list means
      // startActivity would throw ActivityNotFoundException, so the toast is shown instead.
      if (activity.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
        activity.startActivity(rateAppIntent);
      } else {
        Toast
            .makeText(
                activity,
                "This is not a Google Play install app, therefore can not be rated. Please install from Google Play and try again.",
                Toast.LENGTH_LONG).show();

      }
    }
  }
}
