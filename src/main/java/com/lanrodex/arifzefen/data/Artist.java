/*
 * Holds one artist's server record and, once attached, the artist's albums, from which the song
 * and album counts are read. The first album in the list stands for all songs, so the counts treat
 * it apart from the real albums. With three entries, albumsCount gives 2 and songsCount gives the
 * size of the first entry's song list.
 */
package com.lanrodex.arifzefen.data;

import com.lanrodex.arifzefen.rpc.RPCServiceHelper;

import java.util.Date;
import java.util.List;

public class Artist {

	int		    id;
	String      name;
	Date        createdDate;
	Date        updatedDate;
	boolean     active;
	String      url;
	String      eventUrl;
	String      bio;
	/**
	 * Set by AZDatabase.decorateArtistWithAlbums; index 0 is the "All Songs" folder.
	 */
	List<Album> albums;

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
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getEventUrl() {
		return eventUrl;
	}
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}
	public String getBio() {
		return bio;
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	public List<Album> getAlbums() {
		return albums;
	}
	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	/**
	 * The URL is built from the id alone, with the ARTIST source and ICON type, so it names the
	 * right image only after setId has run.
	 */
	public String getIconUrl()
	{	return RPCServiceHelper.getAlbumArtUri(RPCServiceHelper.AlbumArtSource.ARTIST, RPCServiceHelper.AlbumArtType.ICON, id);
	}

	/**
	 * Songs in the "All Songs" folder; 0 before the albums are set.
	 */
	public int songsCount()
	{	return (albums == null || albums.size() == 0) ? 0 : albums.get(0).getSongs().size();
	}

	/**
	 * Albums besides the "All Songs" folder.
	 */
	public int albumsCount()
	{	return (albums == null || albums.size() == 0) ? 0 : albums.size() - 1;
	}
}
