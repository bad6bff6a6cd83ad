/*
 * Shows the download state of one theme's picture. setTheme takes the theme's download URL and
 * reads the current state and progress from ThemeDownloader. While attached, the view listens to
 * ThemeDownloader and takes up changes only for its own URL. onDraw turns state and progress into
 * nothing, a progress arc, or an arrow inside a dimmed circle.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.theme.Theme;
import download.ThemeDownloader;

/**
 * The download state of a theme's picture over its thumbnail: a dimmed circle with an arrow when
 * it is not downloaded (state 0), a progress ring while downloading (1), nothing once it is there
 * (3). It follows ThemeDownloader while attached.
 */
public class DownloadProgressView extends View implements ThemeDownloader.Listener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String url;
    /**
     * Starting as done means nothing is drawn before a theme is set.
     */
    private int state = ThemeDownloader.STATE_DONE;
    private int progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns the 2 dp stroke into pixels, so the ring is equally thick on every screen.
        float density = context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(0x66000000);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTheme(Theme theme) {
        url = theme == null ? null : theme.getDownloadUrl();
        state = ThemeDownloader.getState(url);
        progress = ThemeDownloader.getProgress(url);
        invalidate();
    }

    public void bind(Theme theme) {
        setTheme(theme);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void onDownloadChanged(String url, int state, int progress) {
        // Events for other URLs are ignored, and so is every event while no theme has set a URL.
        if (url.equals(this.url)) {
            this.state = state;
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeDownloader.addListener(this);
        // Changes that happened while the view was detached were never heard, so the state is read
        // again on attach.
        if (url != null) {
            state = ThemeDownloader.getState(url);
            progress = ThemeDownloader.getProgress(url);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeDownloader.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == ThemeDownloader.STATE_DONE) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is a sixth of the shorter side: a 120 by 90 view gets a 15 px circle.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (state == ThemeDownloader.STATE_DOWNLOADING) {
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Progress is treated as a percentage and turned into degrees, starting at the top: 50
            // gives a 180 degree arc. At least 10 degrees is drawn, so 0 still shows a short arc.
            canvas.drawArc(rect, -90, Math.max(10, progress * 3.6f), false, strokePaint);
        } else {
            // A vertical shaft plus two short diagonals meeting at its lower end form a downward
            // arrow.
            float arm = radius / 2f;
            canvas.drawLine(cx, cy - arm, cx, cy + arm, strokePaint);
            canvas.drawLine(cx - arm / 2f, cy + arm / 2f, cx, cy + arm, strokePaint);
            canvas.drawLine(cx + arm / 2f, cy + arm / 2f, cx, cy + arm, strokePaint);
        }
    }
}
