/*
 * Draws a lyric view in its desk variant, with its height fixed to the lyric height and every
 * touch event handed to a DeskLrcTouchHandler. While the handler reports a touch, the view dims
 * its background and draws a cancel icon in the top-right corner before the lyrics are painted
 * over it. The icon's bounds are recomputed on each size change and passed to the handler, so its
 * hit area follows the drawn icon.
 */
package com.prisario.music.model.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import media.music.musicplayer.R;

public class DeskLrcView extends LrcView {

	private DeskLrcTouchHandler touchHandler;
	private Drawable cancelDrawable;

	public DeskLrcView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public DeskLrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeskLrcView(Context context) {
		super(context);
		init();
	}

	private void init() {
		touchHandler = new DeskLrcTouchHandler(this);
		cancelDrawable = getResources().getDrawable(R.drawable.desk_lrc_cancel);
	}

	public final int getLrcHeight() {
		return lrcHeight;
	}

	public final void setOnDeskLrcListener(DeskLrcListener listener) {
		touchHandler.setListener(listener);
	}

	@Override
	protected final boolean isDeskMode() {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While touched, dim the background and show the cancel icon
		if (touchHandler.touching) {
			// Drawn before super.onDraw so the lyrics appear on top of the dim layer; the ARGB
			// alpha of 0x80 gives about half opacity.
			canvas.drawColor(0x803B3B3B);
			cancelDrawable.draw(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// Width follows the parent spec, but height is forced to exactly lrcHeight, whatever
		// height the parent offers.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(lrcHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Pins the icon at its intrinsic size inside the top and right padding; for example,
		// w=500, icon width 48 and right padding 10 give left 442 and right 490.
		cancelDrawable.setBounds(w - cancelDrawable.getIntrinsicWidth() - getPaddingRight(), getPaddingTop(), w
				- getPaddingRight(), getPaddingTop() + cancelDrawable.getIntrinsicHeight());
		// The handler gets the bounds only after they are set, keeping its cancel area in step
		// with the drawn icon.
		touchHandler.setCancelBounds(cancelDrawable.getBounds());
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouchEvent(event);
	}
}
