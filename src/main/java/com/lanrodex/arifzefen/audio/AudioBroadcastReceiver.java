/*
 * Turns a media-button broadcast into one call on the shared Player. The key code of a key-down
 * event picks togglePlay, play, stop or next; any other action, key-up event or key code is
 * ignored.
 */
package com.lanrodex.arifzefen.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver that PlayerNotificationService registers. Each key press acts on the shared
 * player, for the keys AZRemoteControlClient declares.
 */
public class AudioBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;

		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the down half of a press acts, so the up event of the same press does not repeat
		// the command.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;

		Player player = Player.sharedPlayer();
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				player.togglePlay();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				player.play();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
				player.stop();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				player.next();
				break;
		}
	}
}
