package com.lanrodex.arifzefen.event;

/**
 * Event indicating the status of playlist data has changed in some notable way.
 */
public class EventPlaylistUpdated extends EventBase {

  /**
   * Names only the category that changed; no playlist data travels with the event.
   */
  public final PlaylistType type;

  /**
   * The type of playlists events are sent for.
   */
  public enum PlaylistType {
    AUTO_USER_PLAYLISTS,
    AUTO_COMMUNITY_PLAYLISTS,
    USER_PLAYLISTS,
    RECOMMENDED_PLAYLIST,
    NOWPLAYING_QUEUE
  }

  /**
   * Factory method to create a {@code EventPlaylistUpdated} that indicates a playlist has been
   * updated.
   *
   * @param type The type of playlists that have been updated.
   * @return A new {@code EventPlaylistUpdated}
   */
  public static EventPlaylistUpdated create(PlaylistType type) {
    // Returns a new event on each call; type is not checked for null.
    return new EventPlaylistUpdated(type);
  }

  public EventPlaylistUpdated(PlaylistType type) {
    this.type = type;
  }
}
