package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView used by the music lists, so index bars, locators and edit adapters can name
 * the list they work on.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
