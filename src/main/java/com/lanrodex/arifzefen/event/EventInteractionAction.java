package com.lanrodex.arifzefen.event;

/**
 * Event indicating that a user action requested asynchronously has been initiated by the Activity
 * itself. This event has an equivalent, but opposite pairing in the form the
 * {@code EventInteractionActionCompleted} event.
 */
public class EventInteractionAction extends EventBase {

  public final AZInteractionActionType type;

  /**
   * Carried unchanged; the completed event has a matching context field for the same action.
   */
  public final Object context;

  /**
   * The various types of user actions as they pair against
   * the equivalent {@code EventInteractionActionCompleted} types.
   */
  public enum AZInteractionActionType {
    YuMe,
    InterstitialAd;

    /**
     * Out-of-range keys, e.g. -1 or 2 with the two current types, return null instead of throwing.
     */
    public static AZInteractionActionType fromKey(int key) {
      return (key >= 0 && key < AZInteractionActionType.values().length) ?
          AZInteractionActionType.values()[key] : null;
    }

    /**
     * Equal to the ordinal: YuMe is 0 and InterstitialAd is 1. Reordering changes the keys.
     */
    public int actionKey() {
      return this.ordinal();
    }
  }

  /**
   * Convenience factory method to create an {@code EventInteractionAction}.
   *
   * @param type    The action type.
   * @param context The action context object.
   * @return A new interaction action event.
   */
  public static EventInteractionAction newInstance(AZInteractionActionType type, Object context) {
    return new EventInteractionAction(type, context);
  }

  public EventInteractionAction(AZInteractionActionType type, Object context) {
    this.type = type;
    this.context = context;
  }
}
