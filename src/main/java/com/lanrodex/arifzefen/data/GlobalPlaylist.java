/*
 * Holds one server list as read from storage or the server: its titles, art, type and raw songs
 * text, next to the Song objects and Artist that go with it. The raw text, the songs list and
 * count are each set separately, so nothing here keeps them in step.
 */
package com.lanrodex.arifzefen.data;

import com.lanrodex.arifzefen.Constants;

import java.util.Date;
import java.util.List;

/**
 * A server list (featured, super-featured, DJ, genre or language). Its songs field holds song ids,
 * "artist:<id>" or, for a genre, the category number.
 */
public class GlobalPlaylist {

	int          id;
	String       title;
	String       subtitle;
	/**
	 * The text form described in the class comment; songs holds the Song objects, which the caller
	 * sets on its own.
	 */
	String       songsString;
	int          count;
	String       albumArt;
	Date         insertedAt;
	Constants.GlobalPlaylistType type;
	List<Song>   songs;
	Artist       artist;

	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSongsString() {
		return songsString;
	}
	public void setSongsString(String songsString) {
		this.songsString = songsString;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getAlbumArt() {
		return albumArt;
	}
	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
	}
	public void setInsertedAt(Date insertedAt) {
		this.insertedAt = insertedAt;
	}
	public void setType(Constants.GlobalPlaylistType type) {
		this.type = type;
	}
	public List<Song> getSongs() {
		return songs;
	}
	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
	public Artist getArtist() {
		return artist;
	}
	public void setArtist(Artist artist) {
		this.artist = artist;
	}
}
