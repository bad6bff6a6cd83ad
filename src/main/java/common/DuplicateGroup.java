/*
 * Holds the songs the duplicate scan found sharing one key, in the order they were added, plus an
 * expanded flag for display.
 */
package common;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs that are copies of one another. The first one stands for the group.
 */
public class DuplicateGroup {
    private final List<Music> children = new ArrayList<>();
    private boolean expanded;

    public void add(Music music) {
        children.add(music);
    }

    public Music getMusic() {
        // Throws on an empty group. Groups built by the scan always hold at least one song.
        return children.get(0);
    }

    public int getChildCount() {
        return children.size();
    }

    public Music getChild(int position) {
        return children.get(position);
    }

    public List<Music> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
