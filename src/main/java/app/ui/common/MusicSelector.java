package app.ui.common;

import com.prisario.music.entity.Music;

/**
 * Holds which songs of a list are selected.
 */
public interface MusicSelector {

    boolean isSelected(Music music);

    void setSelected(Music music, boolean selected);
}
