package com.prisario.music.model.lrc;

/**
 * Hears drags and taps on the desk lyric bar.
 */
public interface DeskLrcListener {
    /**
     * The bar was dragged by dx, dy pixels since the last call.
     */
    void onDeskLrcMove(int dx, int dy);

    void onDeskLrcMoveEnd();

    /**
     * The cancel icon was tapped.
     */
    void onDeskLrcClose();
}
