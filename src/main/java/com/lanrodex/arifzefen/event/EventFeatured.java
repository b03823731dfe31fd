package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.data.GlobalPlaylist;

import java.util.List;

/**
 * Event indicating the featured playlist data has been retrieved from the server.
 */
public class EventFeatured extends EventBase {

  /**
   * Stored as given, not copied; the field is final but the list is not, so later changes by the
   * sender stay visible.
   */
  public final List<GlobalPlaylist> featuredItems;

  public EventFeatured(List<GlobalPlaylist> featuredItems) {
    this.featuredItems = featuredItems;
  }

  /**
   * Convenience factory method to create a new EventFeatured.
   *
   * @param featuredItems  None-null List of playlist data.
   * @return A new EventFeatured
   */
  public static EventFeatured create(List<GlobalPlaylist> featuredItems) {
    return new EventFeatured(featuredItems);
  }
}
