/*
 * Keeps the app's current user as a lazily created singleton and moves account and catalog data
 * between the RPC server, the local AZDatabase and the Player. register and login send credentials
 * by RPC, store the returned user id and credentials in the database, mark that id active, then
 * call loadUser, which reads the user back, pushes repeat mode, shuffle and the current queue into
 * the Player and publishes EventUserUpdated. sync and syncCounts pull incremental data since a
 * timestamp kept in AZGlobals, write it into the database and then advance that timestamp. Every
 * path shares the single user field, so getUser and getUserId reflect whichever load or sync ran
 * last.
 */
package com.lanrodex.arifzefen;

import android.app.Activity;

import com.lanrodex.arifads.AZInteractionManager;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Playlist;
import com.lanrodex.arifzefen.data.User;
import com.lanrodex.arifzefen.event.EventUserUpdated;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.arifzefen.utility.JSONWrapper;
import com.lanrodex.common.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	private static final String TAG = "com.lanrodex.zikister.USER_MANAGER";
	/* Since it isn't class utility, design as a singleton */
	private static UserManager sharedUserManager = null;
	/**
	 * Null until a load or sync sets it; getUserId then reports 0 and userLoggedOn reports false.
	 */
	private User user = null;
	
	
	private UserManager() {}
	
	
	/**
	 * Lazily creates the one instance; the static synchronized lock keeps two threads from each
	 * building one.
	 */
	public synchronized static UserManager sharedUserManager() {
		if(UserManager.sharedUserManager == null) {
			UserManager.sharedUserManager = new UserManager();
		}
		return UserManager.sharedUserManager;
	}
	
	
	/**
	 * Returns null on success, otherwise a message to show: the server's "reason" when it reports
	 * failure, or a generic error when there is no response, user_id is missing or the user cannot
	 * be loaded.
	 */
	public synchronized String register(String email, String password, String birthyear, String gender, final Activity context) {
		JSONObject userRegisterJson = RPCService.jsonRequest(RPCRequest.USER_REGISTER, RPCServiceHelper.getUserRegisterParams(email, password, birthyear, gender));
		
		if(userRegisterJson == null) {
			Logger.e(TAG, "login failed b/n result is null");
			return "Error. Please try again";
		}
		
		try {
			JSONWrapper json = JSONWrapper.newInstance(userRegisterJson);
			boolean success = json.getBoolean("success", false);
			if(!success) {
				Logger.e(TAG, "server responded with registration error");
				return json.getString("reason", "Error. Please try again");
			}
			
			Logger.i(TAG, "user register result: " + userRegisterJson );
			
			final int userId = userRegisterJson.getInt("user_id");
			Logger.i(TAG, "User register successful for user id " + userId);
			
			// Local DB Sync Required
			AZDatabase db = new AZDatabase(context);
			// Email and password are trimmed only for local storage; the RPC above was sent the
			// untrimmed values.
			db.insertOrUpdateUser(userId,  email.trim(), password.trim());
			db.updateActiveUserId(userId);
			Logger.i(TAG, "User added in db successfully");
			
			// The one-element array lets the Runnable write its result back. runOnUiThread runs it
			// at once on the UI thread but only queues it from any other thread, so the value read
			// below may still be the initial true.
			final boolean userLoaded[] = {true};
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userLoaded[0] = loadUser(context, userId);
				}
			});
			return userLoaded[0] ? null : "Error. Please try again";
		} catch (JSONException e) {
			Logger.e(TAG, "User login failed json/" + userRegisterJson.toString(), e);
			return "Error. Please try again";
		}
	}
	

	/**
	 * Not synchronized and touches no local state; returns the server's "success" flag, or false
	 * when no response arrives.
	 */
	public boolean resetPassword(String email) {
		JSONObject jsonResult = RPCService.jsonRequest(RPCRequest.USER_RESET_PASSWORD, RPCServiceHelper.getUserResetPasswordParams(email));
	
		if(jsonResult == null) {
			Logger.e(TAG, "login failed b/n result is null");
			return false;
		}
		
		return JSONWrapper.newInstance(jsonResult).getBoolean("success", false);
		
	}
	
	
	/**
	 * Same steps as register, with the user's playlists also stored. Returns false on no response
	 * or a missing user_id, otherwise the loadUser result (read under the same UI-thread caveat as
	 * in register).
	 */
	public synchronized boolean login(String email, String password, final Activity context) {
		JSONObject userLoginJson = RPCService.jsonRequest(RPCRequest.USER_LOGIN, RPCServiceHelper.getUserLoginParams(email, password));
		
		if(userLoginJson == null) {
			Logger.e(TAG, "login failed b/n result is null");
			return false;
		}
		
		try {
			Logger.i(TAG, "user login result: " + userLoginJson );
		
			// Parse login result
			final int userId = userLoginJson.getInt("user_id");
			Map<String, String> playlists = new HashMap<String, String>();
			// Separate try so a missing or malformed "playlists" object only logs and leaves the
			// map empty instead of failing the whole login.
			try {
				JSONObject playlistsJson = userLoginJson.getJSONObject("playlists");
				Iterator<String> listNameIterator = playlistsJson.keys();
				while(listNameIterator.hasNext()) {
					String listName = listNameIterator.next();
					playlists.put(listName, playlistsJson.getString(listName));
				}
			} catch(JSONException e) {
				Logger.e(TAG, "Empty playlist json/" + userLoginJson, e);
			}
			
			Logger.i(TAG, "User login successful for user id " + userId);
			
			// Local DB Sync Required
			AZDatabase db = new AZDatabase(context);
			db.insertOrUpdateUser(userId,  email.trim(), password.trim());
			db.insertOrUpdateUserPlaylists(userId, playlists);
			db.updateActiveUserId(userId);
			Logger.i(TAG, "User added in db successfully");
			
			final boolean success[] = {true};
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					success[0] = loadUser(context, userId);
				}
			});
			return success[0];
		} catch (JSONException e) {
			Logger.e(TAG, "User login failed json/" + userLoginJson.toString(), e);
			return false;
		}
	}
	
	
	/**
	 * Clears the in-memory user first, so the reload below is never treated as the same user and
	 * always replaces the Player queue.
	 */
	public synchronized boolean logout(final Activity context) {
		user = null;
		AZDatabase db = new AZDatabase(context);
		
		db.updateActiveUserId(Constants.DEFAULT_USER_ID);
		return loadUser(context, Constants.DEFAULT_USER_ID);
	}
	

	/**
	 * Returns false both when a user is already held and when the last active id has no database
	 * row, so false does not by itself mean failure.
	 */
	public synchronized boolean loadUser(Activity context) {
		if(user != null) {
			return false;				// user already loaded, nothing to do
		} else {
			AZDatabase db = new AZDatabase(context);
			int id = db.getLastActiveUserId();
			return loadUser(context, id);
		}
	}
	
	
	/**
	 * Replaces the held user with the database row for userId. If the same id is reloaded while
	 * the Player is playing or transitioning, the Player is left alone so the running queue is not
	 * swapped out; in every other successful case the Player is reloaded. The event is published
	 * on every success.
	 */
	public synchronized boolean loadUser(Activity context, int userId) {
		AZDatabase db = new AZDatabase(context);
		User newUser = db.getUser(userId);		// get the user
		
		if (newUser != null) {
			boolean currentPlayQueueNotSetOrNotChanged = false;
			
			if(user != null && user.getId() == newUser.getId()) {
				if(Player.sharedPlayer().getPlayMode().isPlayingOrTransitioning()) {
					currentPlayQueueNotSetOrNotChanged = true;
				}
			}
			
			user = newUser;
			if(!currentPlayQueueNotSetOrNotChanged) {
				loadUserInPlayer();
			}
			
			EventUserUpdated.create(user).publish();
			return true;
		} else {
			// failed to load user data from DB
			return false;
		}
	}
	
	
	private synchronized void loadUserInPlayer() {
		if (user != null) {
			// Shuffle comes from the global "shuffleMode" value, not from the user; only 1 turns
			// it on, and a missing value defaults to 0.
			int shuffleOn = AZGlobals.sharedInstance().getValue("shuffleMode", 0);
			
			Player p = Player.sharedPlayer();
			
			p.setRepeatMode(user.getRepeatMode());		// load user repeat mode
			p.setShuffleOn((shuffleOn == 1));						// load user shuffle mode
			// The second argument passed to replaceAll is false.
			p.replaceAll(user.getUserAutoPlaylists().get(Playlist.UserPlaylistEnum.CURRENT_QUEUE), false);	// load user current play queue
		}
	}
	
	
	public boolean userLoggedOn() {
		// Only ids above zero count. A user created by sync as a placeholder has id 1, so it
		// passes this check.
		return user != null && user.getId() > 0;
	}
	
	
	public final User getUser() {
		return user;
	}
	
	
	public final int getUserId() {
		return user == null ? 0 : user.getId();
	}
	
	
	/**
	 * Full sync: type 0 is the only type that advances the stored sync timestamp.
	 */
	public boolean sync() {
		return sync(0, 0L, null);
	}
	
	public boolean sync(int syncType, long syncEntityId, String additionalInfo) {
		// Locks the class object, which syncCounts also locks, so the two syncs never overlap with
		// each other.
		synchronized (UserManager.class) {
			Logger.i(TAG, "Starting Sync Type: " + syncType);

			AZDatabase db = AZGlobals.sharedInstance().getDatabaseHandle();
			String lastSyncTimeStamp = AZGlobals.sharedInstance().getValue(Constants.LAST_SYNC_TIMESTAMP_KEY, Constants.DEFAULT_SYNC_TIMESTAMP);
			Logger.i(TAG, "Last sync timestamp = " + lastSyncTimeStamp);

			// Sets a placeholder user with id 1 when none is loaded.
			if (user == null) {
				user = new User();
				user.setId(1);
			}

			JSONWrapper json = new JSONWrapper(RPCService.jsonRequest(RPCRequest.SYNC_DATA,
					RPCServiceHelper.getSyncDataParams(lastSyncTimeStamp, syncType, syncEntityId, additionalInfo)));

			if (json.json() == null) {
				Logger.e(TAG, "Sync failed. No json result retrieved");
				return false;
			}

			// -10 is the default used to detect a missing "user_id". Any other negative value is
			// rejected separately, so -1 logs "invalid" while a missing key logs "does not
			// contain". Either way nothing is written.
			int jsonUserId = json.getInt("user_id", -10);
			if (jsonUserId == -10) {
				Logger.e(TAG, "Sync failed. Returned JSON does not contain user id.");
				return false;
			} else if (jsonUserId < 0) {
				Logger.e(TAG, "Sync failed. Returned JSON contains invalid user id.");
				return false;
			}

			// These server values overwrite static fields in Constants on every successful sync,
			// falling back to the defaults given here when a key is absent.
			Constants.GRANT_ACCESS = json.getBoolean("access", true);
			Constants.PLAYBACK_TIMEOUT_MS = json.getInt("timeout", 0);
			Constants.FLASHAD_TEXT = json.getString("message", null);
			Constants.FLASHAD_IMAGE_URL = json.getString("adimageurl", null);
			Constants.FLASHAD_CLICK_URL = json.getString("adclickurl", null);
			Constants.FLASHAD_DURATION_MS = json.getInt("duration", -1);

			// parse sync result into JSON objects

			JSONArray syncedSongs = json.getJSONArray("songs");

			JSONArray syncedArtists = json.getJSONArray("artists");

			JSONArray syncedGlobalFeaturedPlaylists = json.getJSONArray("featured");

			JSONArray syncedGlobalSuperFeaturedPlaylists = json.getJSONArray("superfeatured");

			JSONArray syncedGlobalAriflistPlaylists = json.getJSONArray("ariflist");

			JSONArray syncedGlobalGenrePlaylists = json.getJSONArray("genrelist");

			JSONArray syncedGlobalLanguagePlaylists = json.getJSONArray("languagelist");

			JSONObject syncedUserPlaylists = json.getJSONObject("playlists");

			JSONArray syncedInteractions = json.getJSONArray("interactions");

			////////////////////////////////////////////////////////////////////////////
			// till here result extraction
			////////////////////////////////////////////////////////////////////////////

			// Activate any new interactions retrieved before touching the DB
			if (syncedInteractions != null) {
				// Interactions are handed over before any database write, so they load even if
				// later steps fail.
				AZInteractionManager.sharedMnaager().loadInteraction(syncedInteractions);
			}

			if(syncedArtists != null) {
				Logger.i(TAG, "sync found "+syncedArtists.length()+" new/updated artists");

				// Each artist gets its own try, so one malformed entry is logged and skipped while
				// the rest are still stored.
				for(int i = 0; i < syncedArtists.length(); i++) {
					try {
						JSONObject artist = syncedArtists.getJSONObject(i);

						db.insertOrUpdateArtist(artist.getInt("id"), artist.getString("name"),
								artist.getString("createdAt"), artist.getString("updatedAt"),
								artist.getInt("active"), artist.getString("url"),
								artist.getString("eventUrl"), artist.getString("bio"),
								artist.getInt("hasImg"));
					} catch(JSONException e) {
						Logger.e(TAG, "Failed to parse Artist (#"+i+") while syncing", e);
					}
				}
			}


			if(syncedSongs != null) {
				Logger.i(TAG, "sync found " + syncedSongs.length() + " new/updated songs");

				for(int i = 0; i < syncedSongs.length(); i++) {
					try {
						JSONObject track = syncedSongs.getJSONObject(i);

						// Songs use short keys. "d" is also read later as the song's update
						// timestamp when the sync time is advanced.
						db.insertOrUpdateSong((track.getInt("i")),
								track.getString("n"),
								track.getInt("a"),
								track.getString("b"),
								track.getString("c"),
								track.getString("d"),
								track.getInt("t"),
								track.getDouble("p"),
								track.getInt("l"),
								track.getString("v"),
								track.getInt("cat"),
								track.getInt("imgSrc"),
								track.getInt("act"),
								track.getInt("albumId"));
					} catch(JSONException e) {
						Logger.e(TAG, "Failed to parse Song (#"+i+") while syncing", e);
					}
				}
			}

			if(syncedGlobalFeaturedPlaylists != null && syncedGlobalFeaturedPlaylists.length() > 0) {
				
			}

			//////////
			// Truncate Global Playlists
			//////////
			
			if(db.removeGlobalPlaylists()) {
				syncGlobalPlaylist(db, Constants.GlobalPlaylistType.FEATURED,		syncedGlobalFeaturedPlaylists);
				syncGlobalPlaylist(db, Constants.GlobalPlaylistType.SUPERFEATURED,	syncedGlobalSuperFeaturedPlaylists);
				syncGlobalPlaylist(db, Constants.GlobalPlaylistType.ARIFLIST,		syncedGlobalAriflistPlaylists);
				syncGlobalPlaylist(db, Constants.GlobalPlaylistType.GENRE,			syncedGlobalGenrePlaylists);
				syncGlobalPlaylist(db, Constants.GlobalPlaylistType.LANGUAGE,		syncedGlobalLanguagePlaylists);
			}

			//////////////
			//  Sync Playlist
			//
			if(syncType == Constants.SYNC_PLAYLIST && syncEntityId > 0) {
				JSONObject jsonPlaylist = json.getJSONObject("sync_playlist");
				Logger.i(TAG, "Saving sync playlist: " + jsonPlaylist);
				if( jsonPlaylist != null) {
					try {
						AZGlobals.sharedInstance().setValue("syncPlaylistName", jsonPlaylist.getString("title"));
						AZGlobals.sharedInstance().setValue("syncPlaylistSongList", jsonPlaylist.getString("songs"));
					} catch(JSONException e) {
						Logger.e(TAG, "Unable to parse json for sync playlist");
					}
				}
			}

			// User Playlists

			if(syncedUserPlaylists != null ) {
				Map<String, String> playlists = new HashMap<String, String>();
				Iterator<String> listNameIterator = syncedUserPlaylists.keys();
				while(listNameIterator.hasNext()) {
					String listName = listNameIterator.next();
					// Keys whose song string is empty or missing are dropped, and nothing is
					// written when every key was dropped, so an empty server map leaves stored
					// playlists untouched.
					String listSongs = (new JSONWrapper(syncedUserPlaylists)).getString(listName, "");
					if(listSongs.length() > 0) playlists.put(listName, listSongs);
				}

				if(playlists.size() > 0) {
					// Stored under the id the server returned, not the id of the in-memory user.
					db.insertOrUpdateUserPlaylists(jsonUserId, playlists);
				}
			}

			// Closed before the timestamp step, which needs only the already parsed arrays.
			db.closeDatabase();

			// update sync time
			if(syncType == 0)		// so we only update sync time only if it was full sync
			{
				// Takes the last element of each array as its timestamp. If only one is present it
				// wins. If both are present they are parsed as "yyyy-MM-dd HH:mm:ss" and the later
				// one is kept. If parsing fails, the artist value stays.
				String songTsUpdatedAt = null, artistTsUpdatedAt = null;

				if(syncedArtists != null && syncedArtists.length() > 0) {
					try {
						JSONObject artist = syncedArtists.getJSONObject(syncedArtists.length() - 1);
						artistTsUpdatedAt = artist.getString("updatedAt");
					} catch(JSONException e) {
						Logger.e(TAG, "Error trying to get last updated timestamp for artist", e);
					}
				}

				if(syncedSongs != null && syncedSongs.length() > 0) {
					try {
						JSONObject track = syncedSongs.getJSONObject(syncedSongs.length() - 1);
						songTsUpdatedAt = track.getString("d");
					} catch(JSONException e) {
						Logger.e(TAG, "Error trying to get last updated timestamp for song", e);
					}
				}

				Logger.i(TAG, "Songs last updated at " + songTsUpdatedAt);

				// Example: artist updatedAt only → artist value kept; song "d" only → song value;
				// both with the song later → song value. If both are null, no timestamp is saved
				// and the next sync repeats from the old one.
				String latestTsUpdated = artistTsUpdatedAt;
				DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				if(songTsUpdatedAt != null && artistTsUpdatedAt == null) {
					latestTsUpdated = songTsUpdatedAt;
				} else if(songTsUpdatedAt != null && artistTsUpdatedAt != null){
					try {
						Date songUpdatedDate = timestampFormat.parse(songTsUpdatedAt);
						Date artistUpdatedDate = timestampFormat.parse(artistTsUpdatedAt);
						latestTsUpdated = songUpdatedDate.after(artistUpdatedDate) ? songTsUpdatedAt : artistTsUpdatedAt;
					} catch (ParseException e) {
						Logger.e(TAG, "Error trying to parse last update timestamps", e);
					}
				}

				if (latestTsUpdated != null) {
					Logger.i(TAG, "Last sync time updated to " + latestTsUpdated);
					AZGlobals.sharedInstance().setValue(Constants.LAST_SYNC_TIMESTAMP_KEY, latestTsUpdated);
				}
			}

			Logger.i(TAG, "FINISHED SYNC TYPE " + syncType);
			return true;
		}
	}
	
	
	
	
	
	/**
	 * Incremental sync of song counts since its own timestamp, independent of the catalog
	 * timestamp used by sync.
	 */
	public boolean syncCounts() {
		synchronized (UserManager.class) {
			Logger.i(TAG, "Staring Counts Sync");

			AZDatabase db = AZGlobals.sharedInstance().getDatabaseHandle();
			String lastSyncTimeStamp = AZGlobals.sharedInstance().getValue(Constants.LAST_COUNTS_SYNC_TIMESTAMP_KEY, Constants.DEFAULT_SYNC_TIMESTAMP);
			Logger.i(TAG, "Last counts sync timestamp = " + lastSyncTimeStamp);

			// Same placeholder user as in sync when none is loaded.
			if (user == null) {
				user = new User();
				user.setId(1);
			}

			JSONWrapper json = new JSONWrapper(RPCService.jsonRequest(RPCRequest.SYNC_COUNT,
					RPCServiceHelper.getSyncCountParams(lastSyncTimeStamp)));

			if (json.json() == null) {
				return false;
			}

			JSONArray syncedCounts = json.getJSONArray("songs");

			// The server's "ts" becomes the next starting point; without it the old timestamp is
			// kept.
			String lastSynced = json.getString("ts", lastSyncTimeStamp);


			if(syncedCounts != null) {
				Logger.i(TAG, "sync found " + syncedCounts.length() + " counts");

				for(int i = 0; i < syncedCounts.length(); i++) {
					try {
						// Each entry is a positional array [songId, access, likes]. The database
						// call takes likes before access, so [42, 7, 3] becomes
						// updateSongCounts(42, 3, 7).
						JSONArray track = syncedCounts.getJSONArray(i);

						int songId = track.getInt(0);
						int accessCnt = track.getInt(1);
						int likesCnt = track.getInt(2);
						db.updateSongCounts(songId, likesCnt, accessCnt);
									
					} catch(JSONException e) {
						Logger.e(TAG, "Failed to parse Song (#"+i+") while syncing", e);
					}
				}
			}

			db.closeDatabase();

			// A blank "ts" is never saved, so the stored value can only be replaced by a non-empty
			// string.
			if(lastSynced != null && lastSynced.trim().length() > 0) {
				Logger.i(TAG, "Song counts last updated at " + lastSynced);
				AZGlobals.sharedInstance().setValue(Constants.LAST_COUNTS_SYNC_TIMESTAMP_KEY, lastSynced);
			}

			Logger.i(TAG, "FINISHED COUNTS SYNC TYPE");
			return true;
		}
	}
	
	
	/**
	 * Writes each playlist with the given type, passing the loop index i as the final argument. An
	 * entry that fails to parse is logged and skipped, so its index goes unused, and a null array
	 * writes nothing.
	 */
	private void syncGlobalPlaylist(AZDatabase db, Constants.GlobalPlaylistType type, JSONArray playlistJsonArray) {
		if(playlistJsonArray != null) {
			for(int i = 0; i < playlistJsonArray.length(); i++) {
				try {
					JSONObject playlist = playlistJsonArray.getJSONObject(i);
					
					db.insertOrUpdateGlobalPlaylist(playlist.getInt(Constants.GLOBAL_PLAYLISTS_JSON.id.name()),
							playlist.getString(Constants.GLOBAL_PLAYLISTS_JSON.title.name()),
							playlist.getString(Constants.GLOBAL_PLAYLISTS_JSON.subtitle.name()),
							playlist.getString(Constants.GLOBAL_PLAYLISTS_JSON.songs.name()),
							type,
							playlist.getString(Constants.GLOBAL_PLAYLISTS_JSON.albumart.name()),
							i);
				} catch(JSONException e) {
					Logger.e(TAG, "Failed to parse global playlist  (#"+i+")  of type " + type, e);
				}
			}
		}
	}
}
