/*
 * Publishes a flash-ad event that carries the configured image URL, and does nothing while
 * Constants holds no URL.
 */
package com.lanrodex.arifzefen.utility;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.event.EventFlashAd;

public class FlashAd
{
    static final String TAG = "com.lanrodex.zikister.FLASH_AD";

    public static void show()
    {
        if (Constants.FLASHAD_IMAGE_URL != null)
        {
            EventFlashAd.newInstance(Constants.FLASHAD_IMAGE_URL).publish();
        }
    }
}
