/*
 * Holds one song's id, title, artist, audio URL, artwork URL and an in-list flag, which callers
 * can reach either through the public fields or through the package-private getter and setter
 * pairs.
 */
package com.seldatra.aresmp3musicplayer;

public class SongModel {

	public int audioID;
	/**
	 * The no-argument constructor leaves these text fields at these initial values, while the
	 * six-argument constructor overwrites them with whatever it is passed, null included.
	 */
	public String audioName = "";
	public String artistName = "";
	public String audioUURL = "";
	public String audioArt = "";

	public boolean isInList;


	public SongModel(){}

	public SongModel(int id, String nm, String artis, String url, String img_url, boolean inList){
		this.audioID = id;
		this.audioName = nm;
		this.artistName = artis;
		this.audioUURL = url;
		this.audioArt = img_url;
		this.isInList = inList;
	}

	/**
	 * Copies the five data fields only; isInList is not read, so the copy's flag starts false.
	 */
	public SongModel(SongModel  item){
		this.audioID = item.audioID;
		this.audioName = item.audioName;
		this.artistName = item.artistName;
		this.audioUURL = item.audioUURL;
		this.audioArt = item.audioArt;
	}


	void setSongId(int id){
		this.audioID = id;
	}

	void setSongName(String nm){
		this.audioName = nm;
	}

	void setSongArtistName(String art){
		this.artistName = art;
	}

	void setSongUrl(String url){
		this.audioUURL = url;
	}

	void setImageUrl(String url){
		this.audioArt = url;
	}

	void setInList(boolean inList){
		this.isInList = inList;
	}

	int  getSongId(){
		return this.audioID;
	}

	String getSongName(){
		return this.audioName;
	}

	String getSongArtistName(){
		return this.artistName;
	}

	String getSongUrl(){
		return this.audioUURL;
	}

	String getImageUrl(){
		return this.audioArt;
	}

	boolean getIsInList(){
		return isInList;
	}

}
