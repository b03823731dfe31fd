/*
 * Base for controllers that manage one view subtree inside an activity, scoping view lookups to
 * the container view and resource access to the activity; subclasses can keep one instance in the
 * static field.
 */
package com.lanrodex.arifzefen.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class BaseViewController {
  protected static BaseViewController sharedInstance;
  protected final Activity activity;
  protected final View containerView;

  public BaseViewController(Activity activity, View containerView) {
    this.activity = activity;
    this.containerView = containerView;
  }

  /**
   * Searches only inside the container, not the whole activity.
   */
  protected View findViewById(int resource) {
    return containerView.findViewById(resource);
  }

  public Resources getResources() {
    return activity.getResources();
  }

}
