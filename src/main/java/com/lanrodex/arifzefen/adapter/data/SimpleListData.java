/*
 * Base model for a row in a simple list: subclasses must supply a title, and every other getter
 * falls back to null, -1, false or true, while the click and remove handlers do nothing unless
 * overridden.
 */
package com.lanrodex.arifzefen.adapter.data;

import android.graphics.Bitmap;

public abstract class SimpleListData {
    public String getSubtitle() {
        return null;
    }

    abstract public String getTitle();

    public Bitmap getImage() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public int getImageResourceId() {
        // Returns -1 unless a subclass overrides it with a drawable resource id.
        return -1;
    }

    public boolean showsDefaultImage() {
        return false;
    }

    public boolean supportsClick() {
        return true;
    }

    public void handleClick() {
    };

    public boolean supportsGesture() {
        return false;
    }

    public void handleRemoveGuesture() {
    }

    public boolean showsDisclosureIndicator() {
        return true;
    }
}
