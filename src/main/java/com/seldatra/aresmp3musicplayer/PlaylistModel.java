/*
 * Holds one playlist's id as a string, its name and a song count; only the id and name have
 * getters, and the shown callers parse the id to int.
 */
package com.seldatra.aresmp3musicplayer;

public class PlaylistModel
{
	String playlistID;
	String playlistName;
	int noOfSongs;

	public PlaylistModel(String playlistID, String playlistName, int noOfSongs) {
		super();
		this.playlistID = playlistID;
		this.playlistName = playlistName;
		this.noOfSongs = noOfSongs;
	}
	public String getPlaylistID() {
		return playlistID;
	}
	public String getPlaylistName() {
		return playlistName;
	}
}
