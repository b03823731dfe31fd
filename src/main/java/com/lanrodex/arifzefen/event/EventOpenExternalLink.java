package com.lanrodex.arifzefen.event;

/**
 * Event used to request the opening of an external link.
 */
public class EventOpenExternalLink extends EventBase {

  /**
   * Kept as the raw string passed in; no parsing or null check happens here.
   */
  public final String uri;

  /**
   * Convenience factory method to create a {@code EventOpenExternalLink}.
   *
   * @param uri  The uri of the external resource.
   * @return A new EventOpenExternalLink
   */
  public static EventOpenExternalLink newInstance(String uri) {
    return new EventOpenExternalLink(uri);
  }

  public EventOpenExternalLink(String uri) {
    this.uri = uri;
  }

}
