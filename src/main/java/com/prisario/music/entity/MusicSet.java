package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A group of songs. Fixed ids: -1 all songs, -2 recently played, -3 recently added, -4 one
 * artist, -5 one album, -6 one folder, -8 one genre, -9 the play queue, -11 most played, -14
 * hidden folders, -15 songs removed from the library, -16 the directory view, -18 hidden songs;
 * 1 favourites; above 1 the user's playlists. Artist, album, genre and folder sets are told
 * apart by name and path as well; every other set by its id alone.
 */
public class MusicSet implements Parcelable {
    private int id;
    private String name;
    private String path;
    private int count;
    private int sort;
    private String album;
    private String tag;
    private int limit;
    private String status;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static MusicSet allSongs() {
        return new MusicSet(-1);
    }

    public static MusicSet createAllMusicSet() {
        return allSongs();
    }

    /** True for artist, album, folder and genre sets, which are keyed by name or path. */
    public boolean isGroup() {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getCount() { return count; }
    public int getMusicCount() { return count; }
    public int getSongCount() { return count; }
    /** The song count, shown as the set's subtitle. */
    public int getInfo() { return count; }
    public void setMusicCount(int count) { this.count = count; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public void setSortOrder(int sort) { this.sort = sort; }
    /** The path of a song whose artwork stands for the set. */
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    /** For an album set opened from an artist, that artist's name. */
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    /** The most songs the set lists; 0 means no limit. */
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public String getState() { return status; }
    public void setStatus(String status) { this.status = status; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (other.id != id) {
            return false;
        }
        return !isGroup() || (Objects.equals(name, other.name) && Objects.equals(path, other.path)
                && Objects.equals(tag, other.tag));
    }

    @Override
    public int hashCode() {
        return isGroup() ? Objects.hash(id, name, path, tag) : id;
    }

    @Override
    public String toString() {
        return "MusicSet{id=" + id + ", name=" + name + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(count);
        dest.writeInt(sort);
        dest.writeString(album);
        dest.writeString(tag);
        dest.writeInt(limit);
        dest.writeString(status);
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        count = in.readInt();
        sort = in.readInt();
        album = in.readString();
        tag = in.readString();
        limit = in.readInt();
        status = in.readString();
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
