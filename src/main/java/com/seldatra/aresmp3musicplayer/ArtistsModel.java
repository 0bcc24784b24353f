/*
 * Holds one artist's id, name, album count and art string as given to the constructor; getters
 * cover all but the art string.
 */
package com.seldatra.aresmp3musicplayer;

public class ArtistsModel
{
	int artistID;
	String artistName;
	int noOfAlbums;
	String artistArt;

	public ArtistsModel(int artistID, String artistName, int noOfAlbums, String artistArt) {
		super();
		this.artistID = artistID;
		this.artistName = artistName;
		this.noOfAlbums = noOfAlbums;
		this.artistArt = artistArt;
	}
	public int getArtistID() {
		return artistID;
	}
	public String getArtistName() {
		return artistName;
	}
	public int getNoOFAlbums() {
		return noOfAlbums;
	}
}
