/*
 * Carries either one song or one music set to the artwork dialog. The private constructor is
 * reached only through the factories, and each factory fills one field and leaves the other null.
 * Both fields are written to the Parcel in every case; the absent one travels as null and comes
 * back null.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * Whose artwork the artwork dialog manages: one song or one music set. It travels in the
 * dialog's arguments.
 */
public class ArtworkRequest implements Parcelable {
    private final Music music;
    private final MusicSet musicSet;

    private ArtworkRequest(Music music, MusicSet musicSet) {
        this.music = music;
        this.musicSet = musicSet;
    }

    public static ArtworkRequest fromMusic(Music music) {
        return new ArtworkRequest(music, null);
    }

    public static ArtworkRequest fromMusicSet(MusicSet musicSet) {
        return new ArtworkRequest(null, musicSet);
    }

    /**
     * Same as fromMusicSet.
     */
    public static ArtworkRequest create(MusicSet musicSet) {
        return fromMusicSet(musicSet);
    }

    /** The song, or null for a set. */
    public Music getMusic() {
        return music;
    }

    /** The set, or null for a song. */
    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeParcelable(musicSet, flags);
    }

    public static final Creator<ArtworkRequest> CREATOR = new Creator<ArtworkRequest>() {
        @Override
        public ArtworkRequest createFromParcel(Parcel in) {
            // Reads the song first, then the set, matching the write order. The class loaders are
            // needed to rebuild Music and MusicSet.
            return new ArtworkRequest(in.readParcelable(Music.class.getClassLoader()),
                    in.readParcelable(MusicSet.class.getClassLoader()));
        }

        @Override
        public ArtworkRequest[] newArray(int size) {
            return new ArtworkRequest[size];
        }
    };
}
