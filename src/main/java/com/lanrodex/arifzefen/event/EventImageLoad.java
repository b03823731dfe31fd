package com.lanrodex.arifzefen.event;

import android.graphics.Bitmap;

/**
 * Event indicating the status of loading an image from an external image loader.
 */
public class EventImageLoad extends EventBase {

  public final Bitmap image;

  public final String imageUrl;

  public final Object context;

  public final Type type;

  public enum Type {
    WILL_LOAD, DID_LOAD, FAIL_LOAD
  }

  /**
   * No field is checked against type; image, imageUrl and context may each be null for any type.
   */
  public EventImageLoad(Type type, String imageUrl, Bitmap image, Object context) {
    this.type = type;
    this.imageUrl = imageUrl;
    this.image = image;
    this.context = context;
  }

}
