/*
 * Turns an incoming intent into a screen. Intents tagged as pushes open the pushed artist or
 * playlist at once from local data. Any other intent is read as a deep link whose URI path names
 * an entity type and id, and that entity is synced in the background before its screen opens.
 * openFragment is the shared router: it looks the entity up in the local database and publishes an
 * event that presents a modal artist or songs fragment. Errors are logged and swallowed, so a bad
 * intent leaves the app where it was.
 */
package com.lanrodex.arifzefen.inbound;

import android.content.Intent;
import android.os.Bundle;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.fragment.AZArtistDetailFragment;
import com.lanrodex.arifzefen.fragment.AZSongsFragment;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.Logger;

import java.util.List;

/**
 * Handles any service level deep-linking or push notification consumption
 * Pick up the link and put it in a new intent bundle
 */
public class InboundCallHandler
{

	static final String	TAG	= "com.lanrodex.zikister.INBOUND_CALL";

	/**
	 * Static helper to handle push notifications and deep linking
	 * @param intent
	 */
	public static void handlePushAndDeepLinking(Intent intent)
	{
		// A null intent, such as a missing launch intent passed by GcmIntentService, is ignored.
		if (intent == null)
			return;

		try
		{
			Bundle extras = intent.getExtras();
			
			if (extras == null) return;

			String name = extras.getString("name");

			// GcmIntentService sets this tag on both its foreground-routing and notification
			// intents.
			if (name != null && name.equals("PushIntent")) {
				// consume the intent and open the related fragment
				try {
					// Extract the push information from the bundle
					String title = extras.getString("title");
					// getInt returns 0 when the key is absent.
					int entityId = extras.getInt("eId");
					String type = extras.getString("type");
					int pushId = extras.getInt("pId");

					// Only "art" and "pl" map to a sync type; any other value stays -1 and falls
					// to the unsupported branch in openFragment.
					int syncType = -1;
					
					if ("art".equals(type))
						syncType = Constants.SYNC_ARTIST;
					else if ("pl".equals(type))
						syncType = Constants.SYNC_PLAYLIST;

					// No sync here, because GcmIntentService only builds this intent after a
					// successful sync; the data is read straight from the database.
					openFragment(syncType, entityId, null, title);
					
					// record push impression
					RPCService.requestAsync(RPCRequest.PUSH_IMPRESSION, RPCServiceHelper.getPushImpressionParams(pushId, 1));

				} catch (Exception e) {
					Logger.e(InboundCallHandler.TAG, "Problem consuming push action from intent", e);
				}

			} else {
				// This is a deep-linking request if we got here

				// Extract entities from intent
				String title = intent.getData().getQueryParameter("title");
				// Example: the path /artist/42 with query title=Hits gives segments ["artist",
				// "42"] and title "Hits". A path without exactly two segments is dropped.
				List<String> segments = intent.getData().getPathSegments();

				if (segments == null || segments.size() != 2)
					return;

				String entityType = segments.get(0);
				// For "song" this segment is passed on as a raw songIds string. For "artist" and
				// "list" it must parse as an int, otherwise the outer catch logs the failure and
				// stops. Other types are ignored.
				String entityIdField = segments.get(1);

				// transform it to an app display

				if (entityType.equalsIgnoreCase("song"))
					doSongListSync(Constants.SYNC_SONG_LIST, entityIdField, title);
				else if (entityType.equalsIgnoreCase("artist"))
					doArtistOrPlaylistSync(Constants.SYNC_ARTIST, Integer.parseInt(entityIdField), title);
				else if (entityType.equalsIgnoreCase("list"))
					doArtistOrPlaylistSync(Constants.SYNC_PLAYLIST, Integer.parseInt(entityIdField), title);
			}

		} catch (Exception e) {
			Logger.e(TAG, "Push or Deep linking failed -> graceful degredation.");
		}
	}

	private static void doArtistOrPlaylistSync(int syncType, int entityId, String title)
	{
		// Artist and playlist links carry a numeric id and no song list.
		doSmartSync(syncType, entityId, null, title);
	}

	private static void doSongListSync(int syncType, String songIds, String title)
	{
		// Song links carry their ids as text, with entityId 0.
		doSmartSync(syncType, 0, songIds, title);
	}

	/**
	 * Run a sync on the background
	 * Equivalent to async control
	 * @param syncType
	 * @param entityId
	 * @param songIds
	 * @param title
	 */
	private static void doSmartSync(final int syncType, final int entityId, final String songIds, final String title) {
		// Runs three phases in order: a "Please wait..." toast on the UI thread, the sync off it,
		// then routing back on the UI thread.
		AsyncHelper.perform(new AsyncHelper.AsyncTaskAdapter() {
			@Override
			public void onPreExecuteUIThread() {
				Logger.i(InboundCallHandler.TAG, "About to start synching");
				AZToast.presentLong(AZGlobals.sharedInstance().getApplicationContext(), "Please wait...");
			}

			@Override
			public void doInBackgroundThread() {
				Logger.i(InboundCallHandler.TAG, "About to start synching");
				boolean success = UserManager.sharedUserManager().sync(syncType, entityId, songIds);

				// A failed sync is only logged; onPostExecuteUIThread still opens the screen from
				// whatever data is already stored.
				if (!success)
					Logger.e(InboundCallHandler.TAG, "Sync failed for sync type: " + syncType + " entityId: " + entityId + " songIds: " + songIds);
			}

			@Override
			public void onPostExecuteUIThread() {
				InboundCallHandler.openFragment(syncType, entityId, songIds, title);
			}
		});
	}

	private static void openFragment(int syncType, int entityId, String songIds, String title) {
		// Reads only local data, so callers must finish any sync before calling it.
		final AZDatabase database = AZGlobals.sharedInstance().getDatabaseHandle();

		// Now do the route because we have finished synching
		switch (syncType) {
		case Constants.SYNC_ARTIST:
			Artist artist = database.getArtist(entityId);
			// The artist's name also serves as the modal's title.
			EventPresentModalFragment.Instance(AZArtistDetailFragment.newModalInstance(artist), artist.getName()).publish();
			break;

		case Constants.SYNC_SONG_LIST:
			String listTitle = Constants.URI_DEFAULT_LIST_TITLE;
			// A title from the link overrides the default list title.
			if (title != null)
				listTitle = title;

			List<Song> songs = database.getSongs(songIds);
			// Nothing opens when none of the ids are found locally.
			if (songs == null || songs.size() <= 0)
				break;
			EventPresentModalFragment.Instance(AZSongsFragment.newModalInstance(listTitle, songs), listTitle).publish();
			break;

		case Constants.SYNC_PLAYLIST:

			String syncListTitle;

			if (title != null)
				syncListTitle = title;
			else
				syncListTitle = AZGlobals.sharedInstance().getValue("syncPlaylistName", Constants.URI_DEFAULT_LIST_TITLE);

			// Playlist songs are found through the AZGlobals keys syncPlaylistSongList and
			// syncPlaylistName, not looked up by entityId.
			String syncSongIds = AZGlobals.sharedInstance().getValue("syncPlaylistSongList", null);

			List<Song> playlistSongs = database.getSongs(syncSongIds);

			EventPresentModalFragment.Instance(AZSongsFragment.newModalInstance(syncListTitle, playlistSongs), syncListTitle).publish();
			break;

		default:
			// Reached by push types other than "art" and "pl", whose syncType stays -1.
			Logger.e(InboundCallHandler.TAG, "Unsupported sync type in inbound call");
			break;
		}
	}
}
