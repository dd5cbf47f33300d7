/*
 * Holds one song's path, tags and MediaStore ids; the path is given at construction and everything
 * else is filled in through setters. Songs are ordered by title, ignoring case, while equality and
 * hash use the path alone.
 */
package melnetix.android.miniapps.model;

import android.graphics.Bitmap;

/**
 * One song read from MediaStore. Songs sort by title.
 */
public class AudioModel implements Comparable<AudioModel> {

	private String path;
	private String title;
	private String album;
	private String artist;
	private int id;
	private int albumId;
	private int artistId;
	private int length;
	private Bitmap thumbnail;

	public AudioModel(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	/**
	 * Both titles must be set, since a null title throws NullPointerException. "abc" and "ABC"
	 * compare as 0 even though their paths, and so equals, may differ.
	 */
	@Override
	public int compareTo(AudioModel other) {
		return title.compareToIgnoreCase(other.title);
	}

	/** Models of the same file are the same song, also when different list managers read them. */
	@Override
	public boolean equals(Object other) {
		return other instanceof AudioModel && path.equals(((AudioModel) other).path);
	}

	/**
	 * Hashes the path alone to match equals, so models of the same file fall into the same bucket
	 * of a HashSet or HashMap.
	 */
	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
