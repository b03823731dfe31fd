/*
 * Holds one song's metadata as plain fields filled through setters, and derives from them the
 * artwork, stream and share URLs via RPCServiceHelper. Liking writes to the local AZDatabase
 * first, changes userLiked only if that write succeeds, and then sends an asynchronous SONG_LIKE
 * request either way. The short web-player link is fetched from the server on first use and cached
 * in shortUrl, so getShare can wait on the network the first time it runs.
 */
package com.lanrodex.arifzefen.data;

import android.app.Activity;
import android.content.Context;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Song {

	int		   id;
	String     name;
	Date       createdDate;
	Date       updatedDate;
	boolean    userLiked;
	int        likesCount;
	String     vendor;
	int        category;
	boolean    active;
	int 	   albumId;
	int	 	   artistId;
	String     albumName;
	String	   artistName;
	int		   playedCount;
	int		   playTime;
	
	// enum needs to match the RPC response
	int        imageSource = 0;  //0=NA; 1=Album Art; 2=Artist Art
	
	/**
	 * Filled on the first call to getShortWebPlayerUrl and returned unchanged afterwards.
	 */
	String     shortUrl = null;
    private static final String TAG = "com.lanrodex.zikister.SONG";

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
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public Date getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}
	public boolean isUserLiked() {
		return userLiked;
	}
	public void setUserLiked(boolean liked) {
		this.userLiked = liked;
	}
	public int getLikesCount() {
		return likesCount;
	}
	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getAlbumId() {
		return albumId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public int getArtistId() {
		return artistId;
	}
	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public int getImageSource() {
		return imageSource;
	}
	public void setImageSource(int imageSource) {
		this.imageSource = imageSource;
	}
	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	public int getPlayedCount() {
		return playedCount;
	}
	public void setPlayedCount(int playedCount) {
		this.playedCount = playedCount;
	}
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public String getIconUrl()
	{	return getImageUrl(RPCServiceHelper.AlbumArtType.ICON, imageSource, albumId, artistId);
	}
	public String getCoverUrl()
	{	return getImageUrl(RPCServiceHelper.AlbumArtType.COVER, imageSource, albumId, artistId);
	}

	/**
	 * imageSource picks which id is used: the album source uses albumId, the artist source uses
	 * artistId, and any other value, including the default 0, yields null, so callers must handle
	 * a missing image.
	 */
	public static String getImageUrl(RPCServiceHelper.AlbumArtType type, int imageSource, int albumId, int artistId)
	{	if (imageSource == Constants.IMAGE_SOURCE_ALBUM)
			return RPCServiceHelper.getAlbumArtUri(RPCServiceHelper.AlbumArtSource.ALBUM, type, albumId);
		else if (imageSource == Constants.IMAGE_SOURCE_ARTIST)
			return RPCServiceHelper.getAlbumArtUri(RPCServiceHelper.AlbumArtSource.ARTIST, type, artistId);
		return null;
	}
	
	/**
	 * playTime is passed as a number of seconds to AZUtility.secondsToString.
	 */
	public String getPlaytimeText()
	{	return AZUtility.secondsToString(playTime);
	}
	
	public String getSubTitle()
	{	return artistName;
	}

	/**
	 * Joins ids with commas and no spaces, e.g. ids 3, 7, 12 give "3,7,12"; an empty list gives
	 * "". User.saveUserPlaylist stores this string in the database.
	 */
	public static String getSongsAsString(List<Song> songs) 
	{	String ids = "";
		for (int i=0; i < songs.size(); i++)
			ids += ((i > 0 ? "," : "") + songs.get(i).getId());
		return ids;
	}

	// list of songs to load in player - by default only the selected song
	public List<Song> getSongs(Activity context) {
		// Capacity 1 because the default list holds just this song.
		List<Song> songs = new ArrayList<Song>(1);
		songs.add(this);
		return songs;
	}

	public void likeSong(boolean like, Context context) {
		// update in the database
		AZDatabase db = new AZDatabase(context);
		// A false result from db.likeSong leaves userLiked unchanged, so the in-memory flag
		// follows the local database; the request below sends type "1", the device UUID as source,
		// and like_flag "1" or "0".
		if (db.likeSong(getId(), like))
			setUserLiked(like);
		// update in the server
		RPCService.requestAsync(
				RPCRequest.SONG_LIKE,
				AZUtility.getMap(
						new String[] { "type", "source", "song_id",  "like_flag" },
						new String[] { "1",    AZGlobals.sharedInstance().getUUID(), getId() + "", like ? "1" : "0"   }
				)
		);
	}

	/**
	 * Flips the current userLiked; if the database write fails, the flag stays put and the next
	 * toggle sends the same direction again.
	 */
	public void toggleLike(Context context)
	{	likeSong(!isUserLiked(), context);
	}

    public String getSongUrl()
    {	return RPCServiceHelper.getMediaStream(id);
    }

    /**
     * synchronized so concurrent callers wait for a single lookup instead of each starting one;
     * the network call runs on the calling thread.
     */
    public synchronized String getShortWebPlayerUrl() {
        if (shortUrl == null) {
			shortUrl = Server.getShortURL(RPCServiceHelper.getSocialOpenSongUrl(getId()));
        }
        return shortUrl;
    }

	public Map<SocialConnect.Header, String> getShare() {
		// Built with String.format, so a null name or artist prints as "null"; the text line calls
		// getShortWebPlayerUrl and may trigger the network lookup.
		String subject = String.format("Listening to \"%s\" by %s on %s", getName(), getArtistName(), Build.APP_DISPLAY_NAME);
		String text = String.format("Listening to \"%s\" by %s on the #%s Android app by #SampleWorks, %s", getName(), getArtistName(), Build.APP_DISPLAY_NAME, getShortWebPlayerUrl());
		Logger.i(TAG, "sharing: subject/text = " + subject + "/" + text);
		Map<SocialConnect.Header, String> result = new HashMap<SocialConnect.Header, String>();
		result.put(SocialConnect.Header.SUBJECT, subject);
		result.put(SocialConnect.Header.TEXT, text);
		return result;
	}
}
