/*
 * Draws a square tile with a centred icon, a title near the bottom and an optional subtitle. The
 * subtitle is either a label at the top-right or, in badge mode, small text centred on a badge
 * drawable at the icon's top-right corner. Text sizes and the icon size are converted from sp and
 * dp once in init and reused on every draw. Measuring makes the height equal to the width.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DisplayUtil;

public class MainItemView extends View {

	private Drawable icon;
	private Drawable badge;
	private String title;
	private String subtitle;
	private float titleTextSize;
	private float subtitleTextSize;
	private float smallTextSize;
	private Paint paint;
	private boolean badgeMode = false;
	private int iconSize;

	public MainItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		titleTextSize = DisplayUtil.spToPx(getContext(), 16);
		subtitleTextSize = DisplayUtil.spToPx(getContext(), 14);
		smallTextSize = DisplayUtil.spToPx(getContext(), 10);
		iconSize = DisplayUtil.dpToPx(getContext(), 38);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (icon != null) {
			// Centres a square of iconSize; for example, a 200x200 view with iconSize 100 gives
			// bounds 50 to 150 on both axes.
			icon.setBounds((width - iconSize) / 2, (height - iconSize) / 2, (width + iconSize) / 2,
					(height + iconSize) / 2);
			icon.draw(canvas);
		}
		if (title != null) {
			paint.setTextSize(titleTextSize);
			// With centred alignment, x is the middle; the y passed is half the title size above
			// the bottom padding.
			canvas.drawText(title, width / 2,
					DisplayUtil.getTextBaseline(paint, height - titleTextSize / 2 - getPaddingBottom()),
					paint);
		}

		if (subtitle != null) {
			if (!badgeMode) {
				paint.setTextSize(subtitleTextSize);
				float dip = paint.measureText(subtitle);
				// Because text is centred on x, subtracting half the measured width puts the
				// text's right edge on the right padding.
				canvas.drawText(subtitle, width - getPaddingRight() - dip / 2,
						DisplayUtil.getTextBaseline(paint, subtitleTextSize / 2 + getPaddingTop()),
						paint);
			} else {
				paint.setTextSize(smallTextSize);
				float width2 = paint.measureText(subtitle);
				// The badge centre sits just inside the icon's top-right corner; with width 200,
				// iconSize 100 and smallTextSize 30, centerX is 150 - 10 = 140.
				int centerX = (width + iconSize) / 2 - (int) (smallTextSize / 3);
				int centerY = (height - iconSize) / 2 + (int) (smallTextSize / 3);
				// The half-extent is the larger of text size and text width, minus 2, so longer
				// text widens the badge; the bounds span twice this around the centre.
				int badgeSize = (int) (Math.max(smallTextSize, width2) - 2);
				if (badge != null) {
					badge.setBounds(centerX - badgeSize, centerY - badgeSize, centerX + badgeSize, centerY + badgeSize);
					badge.draw(canvas);
				}
				canvas.drawText(subtitle, centerX, DisplayUtil.getTextBaseline(paint, centerY), paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// Both specs use the measured width exactly, so the view is always square.
		int size = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(size, size);
	}
}
