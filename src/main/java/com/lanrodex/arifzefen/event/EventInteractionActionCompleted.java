package com.lanrodex.arifzefen.event;

/**
 * Event indicating that an asynchonous user action initiated by the Activity has been completed.
 * This event has an equivalent, but opposite pairing in the form the {@code EventInteractionAction}
 * event.
 */
public class EventInteractionActionCompleted extends EventBase {

  /**
   * Reuses the initiating event's enum, so both events of a pair share one set of type values.
   */
  public final EventInteractionAction.AZInteractionActionType actionType;

  /**
   * Not typed or checked; whatever object is passed, null included, is carried as is.
   */
  public final Object context;

  /**
   * Convenience method to create an {@code EventInteractionActionCompleted}.
   *
   * @param actionType The type of action.
   * @param context    The type of action context.
   * @return A new EventInteractionActionCompleted.
   */
  public static EventInteractionActionCompleted newInstance(
      EventInteractionAction.AZInteractionActionType actionType,
      Object context) {
    return new EventInteractionActionCompleted(actionType, context);
  }

  public EventInteractionActionCompleted(EventInteractionAction.AZInteractionActionType actionType,
                                          Object context) {
    this.actionType = actionType;
    this.context = context;
  }

}
