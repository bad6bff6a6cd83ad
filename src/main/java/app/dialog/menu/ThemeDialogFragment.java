/*
 * Base for themed dialog fragments. Once the view exists, ThemeManager walks it and offers each
 * tagged view to applyTheme, which colors titles, messages, buttons, items, selection boxes and
 * dividers from the given ThemeSkin. Tags handled here return true, and any other tag returns
 * false so ThemeManager's defaults apply. The dim amount, the status-bar style and the background
 * drawable come from a constant, the hosting activity and the current skin, so every subclass gets
 * the same dialog frame.
 */
package app.dialog.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import util.DebugConfig;
import util.ViewUtils;
import util.DrawableUtils;
import util.StateListUtils;

import util.ColorStateUtil;

import app.theme.DialogTags;

import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;
import theme.ThemeListener;

public abstract class ThemeDialogFragment extends BaseDialogFragment<BaseActivity> implements ThemeListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super so the content view is in place, and this fragment is the listener
        // whose applyTheme is consulted for each tag.
        ThemeManager.getInstance().applyTheme(view,  this);
    }


    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Each branch accepts two spellings of the same tag. The branch returns true even when the
        // view is neither a TextView nor an ImageView, so such a view gets no color here and is
        // not passed on to a default either.
        if ("dialogTitle".equals(tag) || "dialogTitleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        skin.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                // Image views are tinted rather than recolored, so icons share the title text's
                // primary color.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(
                        skin.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag) || "dialogMessageColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        skin.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                // Logs the tint value in debug builds only.
                if (DebugConfig.DEBUG) {
                    Log.e("BaseBottomDialog", "interpretTag:"+skin.getSecondaryTextColor());
                }
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(
                        skin.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        skin.getAccentColor());
                // The color int 0 is fully transparent, so the button has no visible background
                // until it is pressed, when it shows the skin's pressed color.
                ViewUtils.setBackground(view,
                        DrawableUtils.createSelector(
                                0, skin.getPressedColor()));
            }
            return true;
        } else if ("dialogConfirm".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                // A corner radius of 1000f is larger than typical button heights, which fully
                // rounds the ends; the pressed color here is the one ThemeColors gives for false,
                // independent of the skin.
                ViewUtils.setBackground(view,
                        DrawableUtils.createRoundSelector(skin.getAccentColor(),
                                ThemeColors.getPressedColor(false), 1000f));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            // The cancel text and background colors are fixed ARGB values chosen only by light or
            // dark theme, not read from the skin; the pressed color also follows the theme flag.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        skin.isLightTheme() ? -570425344 : -855638017);
                ViewUtils.setBackground(view,
                        DrawableUtils.createRoundSelector(
                                skin.isLightTheme() ? 218103808 : 234881023,
                                ThemeColors.getPressedColor(skin.isLightTheme()), 1000f));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            // Applies to any view type because only the background changes.
            ViewUtils.setBackground(view,
                    DrawableUtils.createSelector(
                            0, skin.getPressedColor()));
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        skin.getPrimaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(
                        skin.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The theme-dependent normal color fills two of the three state slots and the
                // accent color fills the other, so the box is accented in one state only.
                int themeColor = ColorStateUtil.getNormalColor(skin.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view,
                        StateListUtils.createColorStateList(themeColor,
                                skin.getAccentColor(), themeColor));
            }
            return true;
        } else if ("dialogDivider".equals(tag) || "dialogDividerColor".equals(tag)) {
            // A ListView draws dividers between its rows, so its divider drawable is replaced; any
            // other view is treated as the divider line itself and gets a solid background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(
                        skin.getDividerColor()));
            } else {
                view.setBackgroundColor(
                        skin.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // Edit-text styling is handed back to ThemeManager under the EDIT_TEXT tag instead of
            // being styled in this method.
            ThemeManager.getInstance().applyTag(view, DialogTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
            return true;
        }
        return false;
    }

    @Override
    protected float getDimAmount() {
        // Dims the content behind the dialog at half strength.
        return 0.5f;
    }

    @Override
    public boolean isLightStatusBar() {
        // Follows the hosting activity so the status-bar icon style does not change when the
        // dialog opens.
        return activity.isLightStatusBarEnabled();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Read at call time, so a dialog created after a skin change picks up the new background.
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }
}
