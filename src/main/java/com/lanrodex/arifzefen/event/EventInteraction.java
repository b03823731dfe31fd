package com.lanrodex.arifzefen.event;

/**
 * Event used to indicate when user interaction has occurred.
 */
public class EventInteraction extends EventBase {

  public final AZInteractionType type;

  /**
   * Types of interactions user can make.
   */
  public enum AZInteractionType {
    Play,
    PlayAll,
    Add,
    AddAll,
    Pause,
    Next,
    Previous,
    Shuffle,
    Repeat,
    Buy,
    Like,
    SurpriseMe,
    Volume,
    ShowDrawer,
    HideDrawer,
    SaveSong,
    SavePlaylist,
    ShareSong,
    SharePlaylist,
    ShowNowPlaying,
    ShowNowPlayingQueue,
    ClearQueue,
    Login,
    Logout,
    Register,
    AppEnterForeground,
    AppEnterBackground,
    AppBecomeActive,
    SelectTab,
    SelectFeature,
    SelectSuperFeature,
    SelectAlbum,
    Genre;

    /**
     * The key is the ordinal, so reordering or inserting constants changes every key; append new
     * types at the end.
     */
    public int interactionKey() {
      return this.ordinal();
    }

    /**
     * Keys outside 0 to 32 with the 33 current types, e.g. -1 or 33, return null instead of
     * throwing.
     */
    public static AZInteractionType fromKey(int key) {
      return (key >= 0 && key < AZInteractionType.values().length) ?
          AZInteractionType.values()[key] : null;
    }

    /**
     * Wraps this type in a new EventInteraction and posts it immediately.
     */
    public void publish() {
      EventInteraction.newInstance(this).publish();
    }
  }

  /**
   * Convenience factory method to create an {@code EventInteraction}.
   *
   * @param type The interaction type.
   * @return A new interaction event.
   */
  public static EventInteraction newInstance(AZInteractionType type) {
    return new EventInteraction(type);
  }

  public EventInteraction(AZInteractionType type) {
    this.type = type;
  }
}
