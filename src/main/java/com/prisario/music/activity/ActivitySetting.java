/*
 * Hosts the settings screen: it sets up the toolbar and creates a SettingsPageManager that
 * receives every theme change, event and lifecycle step (start on restart, resume, destroy)
 * forwarded by this activity. Scroll position survives recreation as a fraction of the content
 * height rather than as pixels. Bluetooth permission outcomes for request code 11 arrive through
 * the permission callbacks or through onActivityResult. Each route fires a HeadsetConnectedEvent
 * only when every permission in MainPreferencePanel.BLUETOOTH_PERMISSIONS is held.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.permission.PermissionSettingsDialog;

import event.HeadsetConnectedEvent;

import app.settings.MainPreferencePanel;
import app.settings.SettingsPageManager;

import java.util.List;

import media.music.musicplayer.R;

import util.StatusBarUtil;

import dialog.TemplateDialog;

import helper.DialogFactory;

import permission.PermissionHelper;

import theme.ThemeSkin;

public class ActivitySetting extends BaseActivity {
    private SettingsPageManager settingHelper;
    private ScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_setting);

        // Created only here, so the null checks in the theme, event and lifecycle overrides cover
        // any call that runs before initView assigns it.
        settingHelper = new SettingsPageManager(this);
        scrollView = findViewById(R.id.setting_scroll_view);

        // 恢复滚动位置
        if (savedInstanceState != null) {
            float savedPercentage = savedInstanceState.getFloat("scrollPercent", 0f);
            // Posted so the heights are read after layout; before layout both would be zero.
            scrollView.post(() -> {
                int scrollViewHeight = scrollView.getHeight();
                int childHeight = scrollView.getChildAt(0).getHeight();
                // Inverts the saved value, which marks the bottom edge of the viewport: with child
                // 2000, viewport 800 and scrollY 400, the saved fraction is 0.6, and 2000 × 0.6 −
                // 800 gives 400 again. If the content height changed, the same fraction lands
                // proportionally. Negative results are clamped to the top by ScrollView.scrollTo.
                int scrollY = (int) (childHeight * savedPercentage - scrollViewHeight);
                scrollView.scrollTo(0, scrollY);
            });
        }
    }

    @Override
    public void onPermissionsDenied(int i, List list) {
        super.onPermissionsDenied(i, list);
        // Request code 11 is shared with onPermissionsGranted and onActivityResult below.
        if (i == 11) {
            TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(this);
            params.title = getString(R.string.permission_bluetooth_connect_ask_again);
            new PermissionSettingsDialog.Builder(ActivitySetting.this).setParams(params).setRequestCode(i).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int i, List list) {
        super.onPermissionsGranted(i, list);
        if (i == 11) {
            // A grant callback can cover only part of the requested set, so all Bluetooth
            // permissions are re-checked. If any is still missing, this falls back to the denied
            // path, which shows the settings dialog.
            if (PermissionHelper.hasPermissions(this, MainPreferencePanel.BLUETOOTH_PERMISSIONS)) {
                // Routed through onEventReceived so the base class and the settings panels both
                // see the event.
                onEventReceived(new HeadsetConnectedEvent());
            } else {
                onPermissionsDenied(i, list);
            }
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin themeSkin) {
        super.applyThemeSkin(themeSkin);
        if (settingHelper != null) {
            settingHelper.applyThemeToAll(themeSkin);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (settingHelper != null) {
            settingHelper.dispatchEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The second way back with code 11. Unlike the grant callback, a still-missing permission
        // here just does nothing, and no dialog is shown again.
        if (requestCode == 11) {
            if (PermissionHelper.hasPermissions(this, MainPreferencePanel.BLUETOOTH_PERMISSIONS)) {
                onEventReceived(new HeadsetConnectedEvent());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingHelper != null) {
            settingHelper.destroyAll();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (settingHelper != null) {
            settingHelper.startAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingHelper != null) {
            settingHelper.resumeAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int scrollViewHeight = scrollView.getHeight();
            int scrollY = scrollView.getScrollY();
            int childHeight = scrollView.getChildAt(0).getHeight();

            // Avoids dividing by zero before the content has a height. In that case nothing is
            // saved, and restoring uses 0f, which scrolls to the top.
            if (childHeight > 0) {
                float scrollPercentage = (float) (scrollY + scrollViewHeight) / childHeight;
                outState.putFloat("scrollPercent", scrollPercentage);
            }
        }
    }

}
