package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.data.GlobalPlaylist;

import java.util.List;

/**
 * Event indicating the super featured playlist data has been retrieved from the server.
 */
public class EventSuperFeatured extends EventBase {

  /**
   * The same list reference the caller passed, neither copied nor wrapped, so later edits by the
   * sender remain visible to receivers.
   */
  public final List<GlobalPlaylist> superFeatured;

  public EventSuperFeatured(List<GlobalPlaylist> superFeatured) {
    this.superFeatured = superFeatured;
  }

  /**
   * Convenience factory method to create a EventSuperFeatured.
   *
   * @param superFeatured The playlists to feature.
   * @return A new EventSuperFeatured
   */
  public static EventSuperFeatured create(List<GlobalPlaylist> superFeatured) {
    return new EventSuperFeatured(superFeatured);
  }
}
