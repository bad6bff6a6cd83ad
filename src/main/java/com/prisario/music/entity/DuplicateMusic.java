package com.prisario.music.entity;

/**
 * A play-queue entry. The queue may hold one song several times, so each entry is equal only to
 * itself, not to other entries with the same id.
 */
public class DuplicateMusic extends Music {

    public DuplicateMusic(Music music) {
        super(music);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
