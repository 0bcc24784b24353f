/*
 * Holds one album's id, name, artist, art string and song count as given to the constructor;
 * getters cover all but the art string, which only code in this package can reach through its
 * field.
 */
package com.seldatra.aresmp3musicplayer;

public class AlbumsModel
{
	int albumID;
	String albumName;
	String albumArtist;
	String albumArt;
	int noOfSongs;

	public AlbumsModel(int albumID, String albumName, String albumArtist, String albumArt, int noOfSongs) {
		super();
		this.albumID = albumID;
		this.albumName = albumName;
		this.albumArtist = albumArtist;
		this.albumArt = albumArt;
		this.noOfSongs = noOfSongs;
	}
	public int getAlbumID() {
		return albumID;
	}
	public String getAlbumName() {
		return albumName;
	}
	public String getAlbumArtist() {
		return albumArtist;
	}
	public int getNoOfSongs() {
		return noOfSongs;
	}
}
