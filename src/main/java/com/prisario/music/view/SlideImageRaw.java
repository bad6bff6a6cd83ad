/*
 * ImageView holding three drawable resources loaded at construction; it posts a SlideRunnable
 * bound to itself when attached to a window and removes it on detach.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import media.music.musicplayer.R;

public class SlideImageRaw extends ImageView {

	Drawable[] drawables = new Drawable[3];
	/**
	 * Must match drawables in length, since loadDrawables indexes both with one counter.
	 */
	private int[] drawableIds = new int[] { R.drawable.raw_1, R.drawable.raw_2, R.drawable.raw_3 };
	int currentIndex;
	private Runnable slideRunnable = new SlideRunnable(this);

	public SlideImageRaw(Context context) {
		super(context);
		loadDrawables();
	}

	public SlideImageRaw(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	private void loadDrawables() {
		for (int i = 0; i < drawables.length; i++) {
			drawables[i] = getResources().getDrawable(drawableIds[i]);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(slideRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending post so it won't run after detach.
		removeCallbacks(slideRunnable);
	}
}
