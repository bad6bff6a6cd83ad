/*
 * Copies a Music item's id, title, artist, file path and lyric path at construction, so later
 * setter calls on that Music do not change the request. Equality and the hash code use only the
 * music path and the lyric path, so requests for the same file with different lyric paths are
 * distinct keys. isLyricStale reports whether the stored lyric path counts as expired.
 */
package lyric;

import com.prisario.music.entity.Music;

import util.EditableUtil;

public class LyricRequest {
    private int musicId;
    private String musicTitle;
    private String musicArtist;
    private String musicPath;
    private String lyricPath;
    private int state;

    public LyricRequest(Music music) {
        this.musicId = music.getId();
        this.musicTitle = music.getTitle();
        this.musicArtist = music.getArtist();
        this.musicPath = music.getPath();
        this.lyricPath = music.getLyricPath();
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LyricRequest r = (LyricRequest) o;
        return (EditableUtil.isEqual(musicPath, r.musicPath)
                && EditableUtil.isEqual(lyricPath, r.lyricPath));
    }

    /**
     * 歌词路径是否过期了
     */
    public boolean isLyricStale() {
        if (isNoneExpired(lyricPath)) {
            return true;
        }
        return false;
    }

    /**
     * A null path is stale. A "NONE" path is stale only when the digits after the prefix give a
     * time more than one hour (3,600,000 ms) in the past. A bare "NONE" or one followed by
     * non-digits parses to 0 and never expires, and any other path is never stale.
     */
    public boolean isNoneExpired(String result) {
        boolean isStale = false;
        if (result != null) {
            if (result.startsWith("NONE")) {
                long noneTime = LyricLoader.parseTimestamp(result, 4);
                if (noneTime > 0 && System.currentTimeMillis() - noneTime > 60 * 60 * 1000) {
                    // none后面追加时间都要大于一小时
                    isStale = true;
                }
            }
        } else {
            isStale = true;
        }
        return isStale;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from the same two fields as equals, so equal requests hash alike.
        result = prime * result + ((musicPath == null) ? 0 : musicPath.hashCode());
        result = prime * result + ((lyricPath == null) ? 0 : lyricPath.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "LyricRequest{" +
                "musicId=" + musicId +
                ", musicTitle='" + musicTitle + '\'' +
                ", musicArtist='" + musicArtist + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", state=" + state +
                '}';
    }
}
