/*
 * Handles the library and appearance section of settings: tab order, dark mode, accent color,
 * shuffle button, ad removal and FAQ. One click listener dispatches by view id. Items that open
 * dialogs first pass PermissionUtil.check, while dark mode, ad removal and FAQ do not. The
 * dark-mode item's selected state is set from onSkinChanged rather than in the click handler.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.ActivityFaq;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.theme.CustomColorThemeFactory;

import app.ui.common.MainTabHelper;

import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.PermissionUtil;
import util.StoreNavigator;

import ui.dialog.AccentColorDialog;
import ui.dialog.ShuffleSettingDialog;
import ui.dialog.TabManagerDialog;

public class LibraryPreferencePanel extends PreferencePanel implements View.OnClickListener {

    private PreferenceItemView darkModeView;
    private PreferenceItemView shuffleButtonView;

    public LibraryPreferencePanel(BaseActivity activity) {
        super(activity);
        PreferenceItemView preferenceItemView = (PreferenceItemView) activity.findViewById(R.id.preference_library_order);
        // The summary is a format string filled with the current tab titles from MainTabHelper.
        preferenceItemView.setSummeryOn(getLibraryOrderSummary());
        preferenceItemView.setOnClickListener(this);
        darkModeView = (PreferenceItemView) activity.findViewById(R.id.preference_dark_mode);
        darkModeView.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        shuffleButtonView = (PreferenceItemView) activity.findViewById(R.id.preference_shuffle_button);
        shuffleButtonView.setOnClickListener(this);
        activity.findViewById(R.id.preference_stop_ads).setOnClickListener(this);
        activity.findViewById(R.id.preference_faq).setOnClickListener(this);
    }

    private String getLibraryOrderSummary() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.tabTitles());
    }

    @Override
    public void onSkinChanged(ThemeSkin skin) {
        super.onSkinChanged(skin);
        // The selected state follows each skin that arrives, so it reflects dark mode however the
        // skin was changed.
        darkModeView.setSelected(skin.isDarkMode());
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_shuffle_button) {
            // When PermissionUtil.check fails, the click does nothing.
            if (PermissionUtil.check()) {
                ShuffleSettingDialog.newInstance().show(activity.getHostFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_library_order) {
            if (PermissionUtil.check()) {
                TabManagerDialog.newInstance().show(activity.getHostFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_dark_mode) {
            // The cast assumes the active theme factory is a CustomColorThemeFactory; any other
            // factory would throw ClassCastException here.
            CustomColorThemeFactory theme = (CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory();
            // The new mode is the opposite of the current skin's dark flag, not of the view's
            // selected state; the view itself is updated later through onSkinChanged.
            theme.setNightMode(!theme.getSkin().isDarkMode());
        } else if (view.getId() == R.id.preference_accent_color) {
            if (PermissionUtil.check()) {
                new AccentColorDialog().show(activity.getHostFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_stop_ads) {
            // A resource string supplies the store package id, which StoreNavigator turns into a
            // market URI and opens.
            String url = activity.getString(R.string.charge_package_name);
            StoreNavigator.open(activity, StoreNavigator.getMarketUri(url));
        } else if (view.getId() == R.id.preference_faq) {
            // Opens the FAQ screen without the permission check.
            ActivityFaq.start(activity);
        }
    }
}
