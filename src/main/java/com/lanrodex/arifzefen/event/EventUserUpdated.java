package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.data.User;

/**
 * Event indicating that the status of the current user has changed.
 */
public class EventUserUpdated extends EventBase {

  /**
   * Stored as passed; neither the factory nor the constructor rejects null.
   */
  public final User user;

  /**
   * Factory method to create a {@code EventUserUpdated}.
   *
   * @param user Non-null value representing the current user.
   * @return A new EventUserUpdated.
   */
  public static EventUserUpdated create(User user) {
    return new EventUserUpdated(user);
  }

  public EventUserUpdated(User user) {
    this.user = user;
  }
}
