package com.lanrodex.arifzefen.event;

/**
 * Event that is triggered when a particular interface has been initialized.
 */
public class EventInterfaceInitialized extends EventBase {

  /**
   * Types of interfaces that can be initialized.
   */
  public enum InterfaceType {
    HOME_FEATURED
  }

  /**
   * No fields are set; the event's class is the whole message.
   */
  public EventInterfaceInitialized() {

  }

  /**
   * Convenience method for initializing the EventInterfaceInitialized instance
   *
   * @return A new EventInterfaceInitialized instance
   */
  public static EventInterfaceInitialized Instance() {
    // Returns a fresh instance on every call.
    return new EventInterfaceInitialized();
  }
}
