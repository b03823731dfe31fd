package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.activity.AZTopActivity;

/**
 * Event sent to force the sliding menu into a certain view mode.
 */
public class EventSlidingMenu extends EventBase {

  /**
   * Uses the activity's own ViewMode enum, so modes added there can be sent without changing this
   * event.
   */
  public final AZTopActivity.ViewMode mode;

  /**
   * Convenience factory method to create an {@code EventSlidingMenu} event.
   *
   * @param mode The view mode to put the menu into.
   * @return A new {@code EventSlidingMenu}.
   */
  public static EventSlidingMenu newInstance(AZTopActivity.ViewMode mode) {
    return new EventSlidingMenu(mode);
  }

  public EventSlidingMenu(AZTopActivity.ViewMode mode) {
    this.mode = mode;
  }
}
