package com.lanrodex.arifzefen.event;

/**
 * Event indicating the flash ad data has been retrieved.
 */
public class EventFlashAd extends EventBase {

  /**
   * URL of the ad image, kept exactly as passed, null included.
   */
  public final String imageUrl;

  /**
   * Convenience factory method to create a new {@code EventFlashAd}.
   *
   * @param imageUrl  The URL of the image to display for the ad.
   * @return A new {@code EventFlashAd}
   */
  public static EventFlashAd newInstance(String imageUrl) {
    return new EventFlashAd(imageUrl);
  }

  public EventFlashAd(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
