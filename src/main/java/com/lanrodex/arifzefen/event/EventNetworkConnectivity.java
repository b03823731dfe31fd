package com.lanrodex.arifzefen.event;

/**
 * Event published when network connectivity changes.
 */
public class EventNetworkConnectivity extends EventBase {

  public final boolean connected;

  public final boolean onWiFi;

  public final boolean onCell;

  /**
   * Convenience factory method to create an {@code EventNetworkConnectivity}.
   *
   * @param connected Whether any network connected
   * @param onWiFi    Whether the connected network is on WiFi
   * @param onCell    Whether the connected network is on cellular
   * @return A new EventNetworkConnectivity.
   */
  public static EventNetworkConnectivity create(boolean connected,
                                                boolean onWiFi,
                                                boolean onCell) {
    return new EventNetworkConnectivity(connected, onWiFi, onCell);
  }

  /**
   * The flags are stored independently; nothing forces onWiFi or onCell to false when connected is
   * false.
   */
  public EventNetworkConnectivity(boolean connected,
                                   boolean onWiFi,
                                   boolean onCell) {

    this.connected = connected;
    this.onWiFi = onWiFi;
    this.onCell = onCell;
  }

  /**
   * Class instance helper to compare to another instance on an object level.
   *
   * @return Whether the other event matches this.
   */
  public boolean isEqual(EventNetworkConnectivity other) {
    // Compares all three flags by value, and null yields false. This does not override
    // equals(Object), so collections and == still use identity.
    return (other != null && other.connected == this.connected
        && other.onWiFi == this.onWiFi && other.onCell == this.onCell);
  }
}
