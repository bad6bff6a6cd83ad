/*
 * Holds one song's stored fields and moves them as a whole: the copy constructor goes through
 * updateFrom, and writeToParcel and the Parcel constructor move every field in one fixed order.
 * Equality and hashing rest on id alone, so hash-based collections treat two objects with the same
 * id as one song whatever their other fields hold. isValid, isAvailable and getType work out a
 * song's state from id, path, deleteState, status and hidden. The empty placeholder's id of -1
 * makes it fail each of these checks.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One song of the library. Two musics are equal when their ids are equal.
 * favorite holds the song's position in the favourites set (id 1); 0 means not a favourite.
 * deleteState: 1 in the library, 0 removed from the library (file kept), 2 file deleted.
 * status (from the scan): 1 ok, 2 left out by the scan filters or file gone, 0 kept as it is.
 * The audio details (bit rate, sample rate, channels, bits per sample) are -1 until read.
 */
public class Music implements Parcelable {
    private int id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String path;
    private long size;
    private int duration;
    private long dateAdded;
    private long dateModified;
    private int year;
    private int track;
    private String genre;
    private boolean hidden;
    /**
     * A new Music starts as "ok" and in the library (deleteState 1), so getType gives 1 until a
     * caller changes status, deleteState or hidden.
     */
    private int status = 1;
    private long statusTime;
    private int deleteState = 1;
    private long timestamp;
    private int favorite;
    private String lyricPath;
    private int lyricOffset;
    private int playCount;
    private int bitRate = -1;
    private int sampleRate = -1;
    private int channels = -1;
    private int bitsPerSample = -1;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /**
     * updateFrom never touches id, so the id has to be copied on its own line; leaving that line
     * out would give every copy id 0 and make copies equal to each other instead of to their
     * source.
     */
    protected Music(Music other) {
        updateFrom(other);
        this.id = other.id;
    }

    /** A placeholder for an empty queue; its id is -1, so it is neither valid nor available. */
    public static Music empty() {
        // Text fields are set to "" rather than left null so callers can show them directly; genre
        // and lyricPath stay null. isValid fails both on id -1 and on the empty path.
        Music music = new Music(-1);
        music.title = "";
        music.artist = "";
        music.album = "";
        music.path = "";
        return music;
    }

    /**
     * Like getDefault, this builds a new placeholder on each call, so changing one returned object
     * does not change the others.
     */
    public static Music createEmpty() {
        return empty();
    }

    public static Music getDefault() {
        return empty();
    }

    /**
     * The result is always a plain Music, even when called on a DuplicateMusic, so a copied queue
     * entry goes back to id-based equality. Every field is a primitive or an immutable String, so
     * the copy shares nothing that can change under it.
     */
    public Music copy() {
        return new Music(this);
    }

    public Music copyForQueue() {
        return copy();
    }

    public Music copyForNext() {
        return copy();
    }

    /** Copies every stored field of source except the id. */
    public void updateFrom(Music source) {
        title = source.title;
        artist = source.artist;
        album = source.album;
        albumId = source.albumId;
        path = source.path;
        size = source.size;
        duration = source.duration;
        dateAdded = source.dateAdded;
        dateModified = source.dateModified;
        year = source.year;
        track = source.track;
        genre = source.genre;
        hidden = source.hidden;
        status = source.status;
        statusTime = source.statusTime;
        deleteState = source.deleteState;
        timestamp = source.timestamp;
        favorite = source.favorite;
        lyricPath = source.lyricPath;
        lyricOffset = source.lyricOffset;
        playCount = source.playCount;
        bitRate = source.bitRate;
        sampleRate = source.sampleRate;
        channels = source.channels;
        bitsPerSample = source.bitsPerSample;
    }

    /**
     * Needs both a positive id and a non-empty path. TextUtils.isEmpty is true for null and for
     * "", so new Music(5) with no path is not valid, and neither is a song with id 0.
     */
    public boolean isValid() {
        return id > 0 && !TextUtils.isEmpty(path);
    }

    /** A stored song with a file path; the empty placeholder is not local. */
    public boolean isLocal() {
        return isValid();
    }

    public boolean isAvailable() {
        // A song removed from the library with its file kept (deleteState 0) still counts as
        // available; only a deleted file (2) or a scan status of 2 rules it out. A status of 0
        // passes.
        return isValid() && deleteState != 2 && status != 2;
    }

    /** 1 when the song plays from the library: kept in it, passed by the scan and not hidden. */
    public int getType() {
        // All three conditions must hold. For example, deleteState 0 with status 1 and not hidden
        // gives 0, and so does deleteState 1 with hidden true.
        return deleteState == 1 && status != 2 && !hidden ? 1 : 0;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getAlbum() { return album; }
    public String getAlbumName() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public long getDateAdded() { return dateAdded; }
    public long getDate() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
    public long getDateModified() { return dateModified; }
    public void setDateModified(long dateModified) { this.dateModified = dateModified; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getTrackNumber() { return track; }
    public void setTrack(int track) { this.track = track; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getStatusTime() { return statusTime; }
    public void setStatusTime(long statusTime) { this.statusTime = statusTime; }
    public int getDeleteState() { return deleteState; }
    public void setDeleteState(int deleteState) { this.deleteState = deleteState; }
    /**
     * getState and setState read and write deleteState, not status.
     */
    public int getState() { return deleteState; }
    public void setState(int state) { this.deleteState = state; }
    /** The time the song left the library; 0 while it is in it. */
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    /**
     * Any position above 0 counts as a favourite; 0 and negative values read as not a favourite.
     */
    public boolean isFavorite() { return favorite > 0; }
    public int getFavorite() { return favorite; }
    /**
     * true stores position 1, whatever position the song held before; false stores 0.
     */
    public void setFavorite(boolean favorite) { this.favorite = favorite ? 1 : 0; }
    public void setFavorite(int favorite) { this.favorite = favorite; }
    public void setFavourite(int favorite) { this.favorite = favorite; }
    /**
     * setPosition writes the same favourite field as setFavorite and setFavourite.
     */
    public void setPosition(int position) { this.favorite = position; }
    public String getLyricPath() { return lyricPath; }
    public void setLyricPath(String lyricPath) { this.lyricPath = lyricPath; }
    public int getLyricOffset() { return lyricOffset; }
    public void setLyricOffset(int lyricOffset) { this.lyricOffset = lyricOffset; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public int getBitRate() { return bitRate; }
    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getChannels() { return channels; }
    public void setChannels(int channels) { this.channels = channels; }
    public int getBitsPerSample() { return bitsPerSample; }
    public void setBitsPerSample(int bitsPerSample) { this.bitsPerSample = bitsPerSample; }

    @Override
    public boolean equals(Object o) {
        // Title, path and every other field are ignored, so an edited copy still equals its
        // original.
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only the id.
        return id;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, so this order must match the Parcel constructor field for
        // field. A new field needs a line in both places and in updateFrom.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeString(genre);
        // The boolean travels as 1 or 0 and is read back as "== 1".
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(status);
        dest.writeLong(statusTime);
        dest.writeInt(deleteState);
        dest.writeLong(timestamp);
        dest.writeInt(favorite);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeInt(playCount);
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(bitsPerSample);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. One skipped or swapped read shifts every
     * later value into the wrong field.
     */
    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        year = in.readInt();
        track = in.readInt();
        genre = in.readString();
        hidden = in.readInt() == 1;
        status = in.readInt();
        statusTime = in.readLong();
        deleteState = in.readInt();
        timestamp = in.readLong();
        favorite = in.readInt();
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        playCount = in.readInt();
        bitRate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        bitsPerSample = in.readInt();
    }

    /**
     * Always rebuilds a plain Music, so a DuplicateMusic sent through a Parcel comes back with
     * id-based equality.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
