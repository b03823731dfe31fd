/*
 * Keeps one user's identity, player preferences and three maps of playlists: named user lists,
 * community auto lists keyed by AutoPlaylistEnum and per-user auto lists keyed by
 * UserPlaylistEnum. The refresh methods reload maps from AZDatabase and then publish
 * EventPlaylistUpdated so listeners re-read them; save and remove change both the database and the
 * in-memory map and publish USER_PLAYLISTS. The maps start null, so removeUserPlaylist and
 * saveUserPlaylist need refreshUserPlaylists or setUserPlaylists to have run first.
 */
package com.lanrodex.arifzefen.data;

import android.app.Activity;

import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.event.EventPlaylistUpdated;

import java.util.List;
import java.util.Map;

public class User {
	/**
	 * -1 marks a user with no id yet; database queries below use the value as it stands.
	 */
	private int id = -1;
	private String name;
	private Map<String, List<Song>> userPlaylists;
	private Map<Playlist.AutoPlaylistEnum, List<Song>> communityAutoPlaylists;
	private Map<Playlist.UserPlaylistEnum, List<Song>> userAutoPlaylists;
	private boolean autoPlay;
	private boolean shuffle;
	private Player.RepeatModeEnum repeat;
	private String username;

	@Override
	public String toString() {
		return "name=" + name + "; id=" + id;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map<String, List<Song>> getUserPlaylists() {
		return userPlaylists;
	}
	public Map<Playlist.AutoPlaylistEnum, List<Song>> getCommunityAutoPlaylists() {
		return communityAutoPlaylists;
	}
	public Map<Playlist.UserPlaylistEnum, List<Song>> getUserAutoPlaylists() {
		return userAutoPlaylists;
	}
	public void setUserPlaylists(Map<String, List<Song>> l) {
		this.userPlaylists = l;
	}
	public void setCommunityAutoPlaylists(Map<Playlist.AutoPlaylistEnum, List<Song>> l) {
		this.communityAutoPlaylists = l;
	}
	public void setUserAutoPlaylists(Map<Playlist.UserPlaylistEnum, List<Song>> l) {
		this.userAutoPlaylists = l;
	}
	
	// reload from database
	public synchronized void refreshAutoPlaylists(Activity context)
	{	
		// update auto-playlists
		AZDatabase zDB = new AZDatabase(context);
		// Both maps are assigned before either event is published, so a listener for either event
		// sees both new maps.
		this.communityAutoPlaylists = zDB.getAllAutoPlaylists();
		this.userAutoPlaylists = zDB.getUserAutoPlaylists(this.id);
		EventPlaylistUpdated.create(EventPlaylistUpdated.PlaylistType.AUTO_COMMUNITY_PLAYLISTS).publish();
		EventPlaylistUpdated.create(EventPlaylistUpdated.PlaylistType.AUTO_USER_PLAYLISTS).publish();
	}

	// reload from database
	public synchronized void refreshUserPlaylists(Activity context)
	{	
		// update user-playlist
		AZDatabase zDB = new AZDatabase(context);
		// Replaces the whole map reference, so a map obtained earlier from getUserPlaylists keeps
		// the old contents.
		this.userPlaylists = zDB.getUserPlaylists(this.id);
		EventPlaylistUpdated.create(EventPlaylistUpdated.PlaylistType.USER_PLAYLISTS).publish();
	}

	public boolean isAutoPlayOn() {
		return autoPlay;
	}
	public void setAutoPlayOn(boolean on) {
		autoPlay = on;
	}

	public boolean isShuffleOn() {
		return shuffle;
	}
	public void setShuffleOn(boolean on) {
		shuffle = on;
	}

	public Player.RepeatModeEnum getRepeatMode() {
		return repeat;
	}
	public void setRepeatMode(Player.RepeatModeEnum mode) {
		repeat = mode;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The local map and the event change before the database delete, so listeners see the list
	 * gone even if the delete returns false.
	 */
	public boolean removeUserPlaylist(String listName, Activity context) {
		// update in local
		userPlaylists.remove(listName);
		EventPlaylistUpdated.create(EventPlaylistUpdated.PlaylistType.USER_PLAYLISTS).publish();
		// update in db
		AZDatabase db = new AZDatabase(context);
		boolean success = db.deleteUserPlaylist(id, listName);
		return success;
	}
	
	/**
	 * Appends songs to the list already stored under listName rather than replacing it, and
	 * duplicates are kept, e.g. stored 1,2 plus 2,5 saves "1,2,2,5".
	 */
	public boolean saveUserPlaylist(String listName, List<Song> songs, Activity context) {
		boolean success;
		// save to database
		AZDatabase db = new AZDatabase(context);
		List<Song> existingSongs = db.getUserPlaylists(id, listName);
		existingSongs.addAll(songs);
		// success takes the write result inside the condition; the local map and event are updated
		// only when it is true.
		if (success = db.insertOrUpdateUserPlaylist(id, listName, Song.getSongsAsString(existingSongs))) {
			// update in local with the full saved list
			userPlaylists.put(listName, existingSongs);
			EventPlaylistUpdated.create(EventPlaylistUpdated.PlaylistType.USER_PLAYLISTS).publish();
		}
		return success;
	}
}
