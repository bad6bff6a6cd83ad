package util;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.Checkable;

import androidx.core.view.ViewCompat;

/**
 * Null-safe helpers for visibility, enabled state, backgrounds and layout timing of views.
 */
public class ViewUtils {

    /**
     * Alpha of a view shown as disabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setGone(View view, boolean gone) {
        setVisible(view, !gone);
    }

    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /**
     * Keeps the view's space while it is invisible.
     */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * A count badge is hidden while its count is zero.
     */
    public static void setCountVisible(View view, boolean zero) {
        setVisible(view, !zero);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Checkable views report their check mark, other views their selected state.
     */
    public static boolean isChecked(View view) {
        if (view instanceof Checkable) {
            return ((Checkable) view).isChecked();
        }
        return view != null && view.isSelected();
    }

    /**
     * Enables or disables the view and, for a group, every view inside it.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Marks the view (and a group's views) selected: a switch row's on mark, or a button's dim look
     * that still takes clicks.
     */
    public static void setEnabledState(View view, boolean enabled) {
        view.setSelected(enabled);
    }

    /**
     * As setEnabled, and a disabled view is also faded.
     */
    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view != null) {
            setEnabled(view, enabled);
            view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    public static void setDisabled(View view, boolean disabled) {
        setEnabledAlpha(view, !disabled);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBlurBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setTint(View view, ColorStateList tint) {
        if (view != null) {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    /**
     * Clips the view and its content to a rounded rectangle of the given radius in pixels.
     */
    public static void setRoundedCorner(View view, final float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void applyCornerRadius(View view, float radius) {
        setRoundedCorner(view, radius);
    }

    public static boolean isLayoutRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl(View view) {
        return isLayoutRtl(view);
    }

    /**
     * Widens the view's touch area by padding pixels on every side, once the parent is laid out.
     * The parent holds one touch delegate, so this suits one such view per parent.
     */
    public static void setTouchPadding(final View view, final int padding) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.inset(-padding, -padding);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Runs the action now when the view is laid out and no layout is pending, otherwise once
     * right after its next layout.
     */
    public static void doOnLayout(final View view, final Runnable action) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }

    public static void runOnLayout(View view, Runnable action) {
        doOnLayout(view, action);
    }

    /**
     * Runs the action once, after the whole view tree has been laid out next.
     */
    public static void runAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /**
     * Posts the action to the view's queue once it is laid out, so it runs after the current
     * layout pass has finished.
     */
    public static void postOnLayout(final View view, final Runnable action) {
        doOnLayout(view, new Runnable() {
            @Override
            public void run() {
                view.post(action);
            }
        });
    }
}
