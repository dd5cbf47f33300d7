/*
 * Carries a song row's name, album and artist, fixed at construction, and its picture, which
 * setImage can replace later.
 */
package melnetix.android.miniapps.model;

import android.graphics.Bitmap;

/**
 * One row of the mp3 player's song list.
 */
public class MusicListModel {

	private String name;
	private String album;
	private String artist;
	private Bitmap image;

	public MusicListModel(String name, String album, String artist, Bitmap image) {
		this.name = name;
		this.album = album;
		this.artist = artist;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
