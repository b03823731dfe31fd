package com.lanrodex.arifzefen.event;

import com.lanrodex.arifzefen.data.User;

/**
 * Event to indicate auth results coming from the onboarding activity or fragments
 */
public class EventOnboarding extends EventBase {

  public final OnboardingEventType type;

  /**
   * Set only through the two-argument factory or constructor; otherwise null.
   */
  public final User user;

  /**
   * Onboarding event types.
   */
  public enum OnboardingEventType {
    PRESENTED,
    LOGIN_STARTED,
    LOGIN_COMPLETED,
    LOGIN_FAILED,
    REGISTER_STARTED,
    REGISTER_COMPLETED,
    REGISTER_FAILED,
    PASSWORD_RESET_FAILED,
    PASSWORD_RESET_COMPLETED,
    CANCELLED,
    LOGOUT_COMPLETE

  }

  /**
   * Factory method to create a {@code EventOnboarding}.
   *
   * @param type The onboarding type.
   * @return A new event.
   */
  public static EventOnboarding newInstance(OnboardingEventType type) {
    // User is null here, so subscribers must handle a null user for any type created through this
    // overload.
    return new EventOnboarding(type, null);
  }

  /**
   * Factory method to create a {@code EventOnboarding}.
   *
   * @param type The onboarding type.
   * @param user The resulting user from the action.
   * @return A new event.
   */
  public static EventOnboarding newInstance(OnboardingEventType type, User user) {
    return new EventOnboarding(type, user);
  }

  public EventOnboarding(OnboardingEventType type, User user) {
    this.type = type;
    this.user = user;
  }
}
