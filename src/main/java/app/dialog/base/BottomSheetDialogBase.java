/*
 * Base for bottom-sheet dialogs. onCreateView inflates a shared frame whose CornerFrameLayout
 * carries a BottomSheetBehavior, then places the subclass's content view inside it. A dialog is
 * closed by the sheet reaching STATE_HIDDEN, a touch on the touch_outside view, the accessibility
 * dismiss action, or a direct closeDialog call. Each of these ends in closeDialog or
 * dismissAllowingStateLoss. Whether the sheet can be dragged away follows isHideableEnabled
 * combined with the cancelable flag, both at creation and on later setCancelable calls. The window
 * is forced full screen, while getPanelWidth and getPanelHeight size the content panel; those
 * sizes are reapplied when the orientation reported by ScreenUtils changes.
 */
package app.dialog.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import app.dialog.menu.BaseDialog;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import media.music.musicplayer.R;
import util.ScreenUtils;

public abstract class BottomSheetDialogBase<T extends BActivity> extends BaseDialog<T> {
    /**
     * When true, closeDialog first animates the sheet to hidden instead of closing at once.
     */
    protected boolean collapsible;
    protected View contentView;
    protected CornerFrameLayout cornerFrame;
    protected FrameLayout contentFrame;
    protected BottomSheetBehavior sheetBehavior;
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    /**
     * Registered in onCreateView and removed in onDestroyView. Reaching STATE_HIDDEN, by a drag or
     * by closeDialog, calls closeDialog. Because the state is then already hidden, that call goes
     * straight to the superclass close.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetDialogBase.this.closeDialog();
            }
        }
    };

    /**
     * Default true. Returning false stops the sheet from being dragged away and turns on the
     * coordinator's touch interception.
     */
    protected boolean isHideableEnabled() {
        return true;
    }

    /**
     * Null keeps the CornerFrameLayout's own radii; a non-null array is passed to setRadiusArray.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    protected void requestDisallowIntercept(boolean requestDisallowIntercept) {
        InterceptTouchCoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout != null) {
            coordinatorLayout.requestDisallowInterceptTouchEvent(requestDisallowIntercept);
        }
    }

    /**
     * Width for the content's FrameLayout.LayoutParams, where -1 is LayoutParams.MATCH_PARENT.
     */
    protected int getPanelWidth(Configuration configuration) {
        return -1;
    }

    /**
     * -2 is LayoutParams.WRAP_CONTENT, so by default the panel is as tall as its content.
     */
    protected int getPanelHeight(Configuration configuration) {
        return -2;
    }

    @Override
    public void onDestroyView() {
        if (sheetBehavior != null) {
            // Detaches the callback, so a late state change cannot reach closeDialog after the
            // view is gone.
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    protected void onLayoutModeChanged(boolean cancelable) {
        super.onLayoutModeChanged(cancelable);
        // Before onCreateView the behavior is null and nothing happens. After it, the base
        // configureBehavior returns at once when afterCreated is true, so only overrides react.
        if (sheetBehavior != null) {
            configureBehavior(sheetBehavior, cancelable, true);
        }
    }

    /**
     * Called once with afterCreated false from onCreateView, and with true from
     * onLayoutModeChanged. Subclasses override it to adjust the behavior on later layout changes.
     */
    protected void configureBehavior(BottomSheetBehavior behavior, boolean active, boolean afterCreated) {
        if (afterCreated) {
            return;
        }
        // On first setup the sheet opens fully expanded and never rests at a collapsed height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(Integer.MAX_VALUE);
        behavior.setSkipCollapsed(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the returned frame becomes the dialog's root view.
        contentFrame = (FrameLayout) inflater.inflate(R.layout.dialog_bottom_sheet, null);
        coordinatorLayout = contentFrame.findViewById(R.id.coordinator);
        coordinatorLayout.setInterceptTouchEvent(!isHideableEnabled());
        cornerFrame = contentFrame.findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(cornerFrame);
        // Both conditions must hold for drag-to-hide; for example, a non-cancelable dialog stays
        // on screen when dragged down.
        sheetBehavior.setHideable(isHideableEnabled() && isCancelable());
        sheetBehavior.addBottomSheetCallback(sheetCallback);
        configureBehavior(sheetBehavior, landscape, false);
        float[] cornerRadius = getCornerRadii();
        if (cornerRadius != null) {
            cornerFrame.setRadiusArray(cornerRadius);
        }
        contentView = createContentView(inflater, cornerFrame, savedInstanceState);
        // Content the subclass already attached keeps its own layout params. Otherwise it is added
        // at the bottom of the sheet, sized by the panel values for the current configuration.
        if (contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getPanelWidth(configuration),
                    getPanelHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            cornerFrame.addView(contentView, layoutParams);
        }
        // Returns true for every touch, so no touch goes past this view. It closes the dialog only
        // when it is cancelable, resumed and shouldCancelOnTouchOutside agrees.
        // dismissAllowingStateLoss avoids the exception plain dismiss throws after state has been
        // saved.
        contentFrame.findViewById(R.id.touch_outside).setOnTouchListener((v, event) -> {
            if (BottomSheetDialogBase.this.isCancelable() && BottomSheetDialogBase.this.isResumed() && shouldCancelOnTouchOutside()) {
                BottomSheetDialogBase.this.dismissAllowingStateLoss();
            }
            return true;
        });
        // Consumes touches on the sheet itself, so they stop here instead of reaching views
        // beneath it.
        cornerFrame.setOnTouchListener((v, event) -> true);
        ViewCompat.setAccessibilityDelegate(cornerFrame, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The dismiss action is offered only while the dialog is cancelable, matching the
                // check in performAccessibilityAction.
                if (BottomSheetDialogBase.this.isCancelable()) {
                    // 1048576 is the accessibility dismiss action
                    info.addAction(1048576);
                    info.setDismissable(true);
                    return;
                }
                info.setDismissable(false);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == 1048576 && BottomSheetDialogBase.this.isCancelable()) {
                    BottomSheetDialogBase.this.dismissAllowingStateLoss();
                    return true;
                }
                // Other actions, and dismiss on a non-cancelable dialog, fall back to the default
                // handling.
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return contentFrame;

    }

    @Override
    protected View getBackgroundView(View view) {
        // The rounded sheet, not the full-screen frame, is reported as the background view.
        return cornerFrame;
    }

    @Override
    protected boolean isAnimationEnabled() {
        return true;
    }

    @Override
    protected final boolean isFullScreenWindow() {
        return true;
    }

    @Override
    protected final int getWindowWidth(Configuration configuration) {
        return -1;
    }

    @Override
    protected final int getWindowHeight(Configuration configuration) {
        return -1;
    }

    @Override
    protected void closeDialog() {
        // With collapsible set, the first call only starts the hide animation. The callback's
        // STATE_HIDDEN then calls this method again, and that call falls through to super.
        if (sheetBehavior != null && collapsible && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        super.closeDialog();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Keeps drag-to-hide in step with cancelable, but never enables it when isHideableEnabled
        // is false.
        if (sheetBehavior != null && isHideableEnabled()) {
            sheetBehavior.setHideable(cancelable);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        boolean boo = ScreenUtils.isLandscape(newConfig);
        // Only an orientation flip resizes the content, using the same getPanelWidth and
        // getPanelHeight as at creation.
        if (landscape != boo) {
            if (contentView != null) {
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getPanelWidth(newConfig);
                layoutParams.height = getPanelHeight(newConfig);
                contentView.setLayoutParams(layoutParams);
            }
        }
        super.onConfigurationChanged(newConfig);
    }
}
