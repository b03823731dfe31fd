package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.data.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Event published when a user requests audio to be played immediately.
 */
public class EventPlayRequest extends EventBase {

  public final Action action;

  /**
   * Defaults to true, so every constructor that does not take replace yields a replacing request.
   */
  public boolean replace = true;

  /**
   * Null for CLEAR, PAUSE and the no-argument Play(), which set no songs.
   */
  public List<Song> songs;

  public enum Action {
    PLAY,
    PAUSE,
    CLEAR
  }

  /**
   * Convenience factory constructor to clear the playQueue.
   *
   * @return A new EventPlayRequest for clearing the queue.
   */
  public static EventPlayRequest ClearQueue() {
    return new EventPlayRequest(Action.CLEAR);
  }

  /**
   * Convenience factory constructor for simply serving the play request event.
   *
   * @return A new EventPlayRequest for dispatching a basic play request event.
   */
  public static EventPlayRequest Play() {
    // Passes replace false, unlike ClearQueue() and Pause(), which keep the default true.
    return new EventPlayRequest(Action.PLAY, false);
  }

  /**
   * @return A new EventPlayRequest
   */
  public static EventPlayRequest Pause() {
    return new EventPlayRequest(Action.PAUSE);
  }

  /**
   * Convenience factory constructor for processing a request to play a single song.
   *
   * @param song    A song to replace the current queue with.
   * @param replace Whether the current queue should be replace.
   * @return A new EventPlayRequest
   */
  public static EventPlayRequest Play(Song song, boolean replace) {
    // Wraps the single song in a new one-element list; a null song gives a one-element list
    // holding null.
    List<Song> songs = new ArrayList<>();
    songs.add(song);
    return new EventPlayRequest(Action.PLAY, songs, replace);
  }

  public static EventPlayRequest Play(List<Song> songs, boolean replace) {
    return new EventPlayRequest(Action.PLAY, songs, replace);
  }

  public EventPlayRequest(Action action) {
    this.action = action;
  }

  public EventPlayRequest(Action action, List<Song> songs) {
    this.action = action;
    this.songs = songs;
  }

  public EventPlayRequest(Action action, List<Song> songs, boolean replace) {
    this.action = action;
    this.replace = replace;
    this.songs = songs;
  }

  public EventPlayRequest(Action action, boolean replace) {
    this.action = action;
    this.replace = replace;
  }
}
