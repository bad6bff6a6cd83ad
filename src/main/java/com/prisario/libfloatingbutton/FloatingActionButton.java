/*
 * Draws a round button: a filled circle with a drop shadow, an optional image centred inside it,
 * and a ripple drawn on top. The button also slides off and back onto the bottom of the screen.
 * The constructor reads the shadow, colour and image attributes. onMeasure fixes a square size,
 * and onSizeChanged turns that size into circleBounds and imageBounds, which onDraw then uses.
 * show and hide post runnables that call animateTo. animateTo tracks targetVisibility so that a
 * repeated request in the same direction is ignored, and it applies the final visibility when the
 * slide ends. attachToRecyclerView installs a listener that hides the button on scrolls with
 * positive dy and shows it on scrolls with negative dy.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import res.DrawableLoader;

import media.music.musicplayer.R;
import fab.ScrollCallback;

import util.DensityUtils;
import util.DrawableUtils;
import util.SimpleAnimationListener;

public class FloatingActionButton extends View {
    /**
     * The shadow radius and offsets are in pixels, converted from dp defaults or read from
     * attributes. They are used both for the Paint shadow layer and for shrinking the circle so
     * the shadow fits.
     */
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    /**
     * pressedColor stays 0 unless the attribute or setter gives one, and onDraw treats 0 as "use
     * normalColor while pressed".
     */
    private int normalColor;
    private int pressedColor;
    private int shadowColor;
    private final int scrollThreshold;
    private Drawable imageDrawable;
    private int imageSize;
    private Paint circlePaint;
    protected RecyclerView.OnScrollListener scrollListener;
    private Drawable rippleDrawable;
    private int savedLayerType = View.LAYER_TYPE_NONE;
    /**
     * The visibility the button is moving towards, which may differ from getVisibility() while a
     * slide runs. animateTo compares against it to skip duplicate requests.
     */
    private int targetVisibility;
    /**
     * Slides in from below by the view height plus its bottom margin, ending at its laid-out
     * place. For example, with a height of 60px and a margin of 16px it starts 76px lower.
     */
    private final Runnable showRunnable = new Runnable() {
        public void run() {
            animateTo(getHeight() + getMarginBottom(), 0, View.VISIBLE);
        }
    };
    /**
     * The reverse of showRunnable: slides down from its place to 76px lower in the same example,
     * then ends INVISIBLE.
     */
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            animateTo(0, getHeight() + getMarginBottom(), View.INVISIBLE);
        }
    };
    private final Rect imageBounds = new Rect();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Rect circleBounds = new Rect();

    public FloatingActionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Defaults come first so that each attribute missing from XML keeps the dp-based value.
        shadowRadius = DensityUtils.dp2px(context, 2.0f);
        shadowDx = DensityUtils.dp2px(context, 0.0f);
        shadowDy = DensityUtils.dp2px(context, 1.0f);
        scrollThreshold = DensityUtils.dp2px(context, 4.0f);
        shadowColor = 0x33000000;
        normalColor = 0xff5677fc;
        int _ripple = 0x33ffffff;
        if (attributeSet != null) {
            TypedArray _seed = context.obtainStyledAttributes(attributeSet, R.styleable.FloatingActionButton);
            try {
                shadowRadius = _seed.getDimensionPixelSize(R.styleable.FloatingActionButton_cfabShadowRadius, shadowRadius);
                shadowDx = _seed.getDimensionPixelSize(R.styleable.FloatingActionButton_cfabShadowDx, shadowDx);
                shadowDy = _seed.getDimensionPixelSize(R.styleable.FloatingActionButton_cfabShadowDy, shadowDy);
                shadowColor = _seed.getColor(R.styleable.FloatingActionButton_cfabShadowColor, shadowColor);
                normalColor = _seed.getColor(R.styleable.FloatingActionButton_cfabNormalColor, normalColor);
                pressedColor = _seed.getColor(R.styleable.FloatingActionButton_cfabPressedColor, pressedColor);
                _ripple = _seed.getColor(R.styleable.FloatingActionButton_cfabRippleColor, _ripple);
                // imageSize stays 0 when the attribute is absent, and updateBounds then falls back
                // to 36dp.
                imageSize = _seed.getDimensionPixelSize(R.styleable.FloatingActionButton_cfabImageSize, imageSize);
                int _resId = _seed.getResourceId(R.styleable.FloatingActionButton_cfabImage, 0);
                if (_resId != 0) {
                    imageDrawable = DrawableLoader.getDrawable(context, _resId);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if a lookup throws.
                _seed.recycle();
            }
        }
        circlePaint = new Paint(1);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        setRippleColor(_ripple);
        // Seeded from the real initial visibility, so the first show or hide on a visible or
        // invisible button is correctly skipped or run.
        targetVisibility = getVisibility();
    }

    private int getMarginBottom() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without margin layout params the slide distance is just the view height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        return 0;
    }

    private void updateBounds(int width, int height) {
        // A zero width or height leaves the previous bounds in place.
        if (width > 0 && height > 0) {
            circleBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
            // leave room for the shadow around the circle
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);
            // Worked case at density 1 with a 60x60 view, no padding, radius 2, dx 0 and dy 1. The
            // circle goes (0,0,60,60), then (0,-1,60,59), then (2,1,58,57), giving a width of 56.
            // An image of 36 gives padding (56-36)/2=10, so imageBounds becomes (12,11,48,47). An
            // image larger than the circle gives negative padding, and the inset then grows the
            // rect beyond the circle.
            imageBounds.set(circleBounds);
            int _imageSize = imageSize;
            if (_imageSize == 0) {
                _imageSize = DensityUtils.dp2px(getContext(), 36.0f);
            }
            int _padding = (imageBounds.width() - _imageSize) / 2;
            imageBounds.inset(_padding, _padding);
        }
    }

    private void animateTo(int yFrom, int yTo, final int visibility) {
        if (targetVisibility == visibility) {
            return;
        }
        // The field is set before the animation starts because onAnimationEnd reads the field, not
        // the parameter, so it always applies the newest target.
        targetVisibility = visibility;
        // Stops any slide still running, so a show can interrupt a hide and the reverse.
        clearAnimation();
        TranslateAnimation _ta = new TranslateAnimation(getTranslationX(), getTranslationX(), yFrom, yTo);
        _ta.setDuration(200);
        // The translation is not kept after the end. The end state is carried by visibility
        // instead: INVISIBLE after a hide, or VISIBLE at the laid-out place after a show.
        _ta.setFillAfter(false);
        _ta.setInterpolator(interpolator);
        _ta.setAnimationListener(new SimpleAnimationListener() {
            public void onAnimationStart(Animation animation) {
                // software layer while animating so the shadow layer is drawn
                savedLayerType = getLayerType();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // Made visible at the start so a show slide can be seen coming in from below.
                setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                setVisibility(targetVisibility);
                setLayerType(savedLayerType, null);
            }
        });
        startAnimation(_ta);
    }

    private void setRippleColor(int color) {
        rippleDrawable = DrawableUtils.createRippleDrawable(0, color);
    }

    /**
     * Passes the touch point on so the ripple spreads from where the finger is.
     */
    public void drawableHotspotChanged(float x, float y) {
        if (rippleDrawable != null) {
            rippleDrawable.setHotspot(x, y);
        }
        super.drawableHotspotChanged(x, y);
    }

    /**
     * The ripple and image are drawn by hand rather than set as the background, so they only see
     * pressed and enabled states through this forwarding.
     */
    protected void drawableStateChanged() {
        if (rippleDrawable != null) {
            rippleDrawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    public void attachToRecyclerView(RecyclerView recyclerView, ScrollCallback callback, RecyclerView.OnScrollListener delegate) {
        // The listener shares this view's threshold, so scrolls of 4dp or less per event neither
        // show nor hide the button.
        ForwardingScrollListener _l = new ForwardingScrollListener();
        _l.attachAdapter(callback);
        _l.setDelegate(delegate);
        _l.setThreshold(scrollThreshold);
        // Only one listener is held. The previous one is removed from the passed RecyclerView
        // before the new one is added.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = _l;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void hideAnimated() {
        hide(true);
    }

    public void hide(boolean animate) {
        // Both pending runnables are removed, so only the most recent show or hide request takes
        // effect.
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animate) {
            // Posted to the view's queue, so getHeight and the margin are read when the runnable
            // runs rather than at call time.
            post(hideRunnable);
        } else {
            // The instant path still updates targetVisibility, so a later animated hide is skipped
            // while a later animated show runs.
            targetVisibility = View.INVISIBLE;
            clearAnimation();
            setVisibility(targetVisibility);
        }
    }

    public void showAnimated() {
        show(true);
    }

    public void show(boolean animate) {
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animate) {
            post(showRunnable);
        } else {
            targetVisibility = View.VISIBLE;
            clearAnimation();
            setVisibility(targetVisibility);
        }
    }

    protected void onDraw(Canvas canvas) {
        // The colour is chosen on every draw, so an invalidate after a press change is enough to
        // repaint it.
        if (isPressed() && pressedColor != 0) {
            circlePaint.setColor(pressedColor);
        } else {
            circlePaint.setColor(normalColor);
        }
        // The radius is half the width of circleBounds, whose width and height match for the
        // square size that onMeasure sets.
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2.0f, circlePaint);
        if (imageDrawable != null) {
            imageDrawable.setBounds(imageBounds);
            imageDrawable.draw(canvas);
        }
        // The ripple is drawn last so that it overlays both the circle and the image.
        if (rippleDrawable != null) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    /**
     * AT_MOST and UNSPECIFIED use 56dp; EXACTLY uses the given size. The smaller side wins and 2*shadowRadius
     * is added, so the defaults give 56+4 = 60dp, square and exact.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int _suggestedSize = DensityUtils.dp2px(getContext(), 56.0f);
        int _topSize = Math.min(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ? _suggestedSize : MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ? _suggestedSize : MeasureSpec.getSize(heightMeasureSpec));
        if (shadowRadius > 0) {
            _topSize += shadowRadius * 2;
        }
        // Both specs are EXACTLY, so super records the square size whatever the parent allowed.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(_topSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(_topSize, MeasureSpec.EXACTLY));
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateBounds(width, height);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean isProcessed = super.onTouchEvent(event);
        // The pressed state is changed only while enabled and visible, so a hidden or disabled
        // button never paints pressedColor. The result from super is returned unchanged.
        if (isEnabled() && getVisibility() == View.VISIBLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    invalidate();
                    break;
            }
        }
        return isProcessed;
    }

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(DrawableLoader.getDrawable(getContext(), resId));
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressedColor(int color) {
        // The new colour shows on the next draw.
        pressedColor = color;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        // The shadow layer is set again because the Paint keeps its own shadow parameters, so the
        // field alone would not change the drawing.
        circlePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
        invalidate();
    }

    // shows or hides the button by scroll direction and forwards events to the delegate
    private class ForwardingScrollListener extends ScrollDirectionListener {
        /**
         * May be null, in which case events only drive the show and hide logic.
         */
        private RecyclerView.OnScrollListener delegate;

        public void onScrollDown() {
            hideAnimated();
        }

        public void onScrollUp() {
            showAnimated();
        }

        private void attachAdapter(ScrollCallback callback) {

        }

        public void setDelegate(RecyclerView.OnScrollListener delegate) {
            this.delegate = delegate;
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The delegate is called first, and the direction check in super runs afterwards.
            if (delegate != null) {
                delegate.onScrollStateChanged(recyclerView, newState);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (delegate != null) {
                delegate.onScrolled(recyclerView, dx, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
