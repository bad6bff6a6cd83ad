package com.prisario.music.entity;

import java.io.Serializable;

/** A lyric file found for a song: its title, artist and path. */
public class LyricFile implements Serializable {
    private String title;
    private String artist;
    private String path;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
