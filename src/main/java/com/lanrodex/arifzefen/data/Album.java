/*
 * Holds one album of an artist: its name, art, songs and id, with a compilation keeping every id
 * it spans in ids. The constructor fixes the artist; everything else, songs included, is set later
 * and stays null or 0 until then.
 */
package com.lanrodex.arifzefen.data;

import java.util.List;
import java.util.Set;

public class Album {

	int          id;
	/**
	 * The album ids of a compilation that spans several ids; null for a single album.
	 */
	Set<Integer> ids;
	String       name;
	String       albumArt;
	Artist       artist;
	List<Song>   songs;

	public Album(Artist artist, String name) {
		this.artist = artist;
		this.name = name;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Set<Integer> getIds() {
		return ids;
	}
	public void setIds(Set<Integer> ids) {
		this.ids = ids;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlbumArt() {
		return albumArt;
	}
	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
	}
	public Artist getArtist() {
		return artist;
	}
	public List<Song> getSongs() {
		return songs;
	}
	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}
}
