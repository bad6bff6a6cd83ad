package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import player.control.AudioController;

/**
 * The screens' floating shuffle button. A fragment binds it to its list: it then hides while the
 * list scrolls down, shows on scrolling up, and a tap shuffles and plays the bound music set (all
 * songs when none is given). Binding a null list detaches and hides it.
 */
public class CustomFloatingActionButton extends FloatingActionButton {
    private RecyclerView attachedView;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the list and runs the given click action, or detaches and hides for a null list.
     */
    public void attachRecyclerView(RecyclerView recyclerView, View.OnClickListener clickListener) {
        if (attachedView != null && scrollListener != null) {
            attachedView.removeOnScrollListener(scrollListener);
        }
        attachedView = recyclerView;
        if (recyclerView == null) {
            setOnClickListener(null);
            hide(false);
            return;
        }
        attachToRecyclerView(recyclerView, null, null);
        setOnClickListener(clickListener);
        show(true);
    }

    public void attach(RecyclerView recyclerView, MusicSet musicSet) {
        attachRecyclerView(recyclerView, recyclerView == null ? null : v ->
                AudioController.getInstance().playMusicSetOrList(musicSet != null ? musicSet : MusicSet.allSongs(), null));
    }

    public void attachTo(RecyclerView recyclerView, MusicSet musicSet) {
        attach(recyclerView, musicSet);
    }

    public void bindRecyclerView(RecyclerView recyclerView, MusicSet musicSet) {
        attach(recyclerView, musicSet);
    }

    public void bindViews(RecyclerView recyclerView, MusicSet musicSet) {
        attach(recyclerView, musicSet);
    }

    /**
     * Shows or hides at once, without the slide.
     */
    public void setShown(boolean shown) {
        if (shown) {
            show(false);
        } else {
            hide(false);
        }
    }

    public void setShowEnabled(boolean shown) {
        setShown(shown);
    }

    public void setFloatingShown(boolean shown) {
        setShown(shown);
    }
}
