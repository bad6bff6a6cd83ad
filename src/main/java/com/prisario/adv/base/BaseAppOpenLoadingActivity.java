/*
 * Shows a full-screen loading page while waiting for an app-open ad, checking once per tick of a
 * repeating timer bound to the window. Each tick asks the ad loader for the ad and, if it exists
 * and may be shown, shows it and closes the page. Otherwise the tick is counted, and the page
 * closes once the count reaches the subclass's duration in whole seconds. The timer pauses in
 * onPause and resumes in onResume only while no ad has been shown. The back key is ignored.
 */
package com.prisario.adv.base;

import android.os.Bundle;

import com.prisario.appwall.BaseGiftActivity;

import adv.AdvManager;

import adkit.AdUtils;
import adkit.AppOpenAd;

import util.ActivityHelper;
import util.StatusBarUtil;

import viewtimer.RepeatTimer;

/*
    App Open开屏广告背景页面
 */
public abstract class BaseAppOpenLoadingActivity extends BaseGiftActivity {

    private RepeatTimer timer;
    private int elapsedSeconds;
    private boolean adShown;

    // 每秒检查一次开屏广告是否可显示，超时后关闭页面
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            AppOpenAd appOpenAd = AdvManager.getInstance().getAdLoader().getAd("ADMOB_APP_OPEN", "normal_app_open_ad");
            if (appOpenAd != null && AdUtils.canShowAd(BaseAppOpenLoadingActivity.this)) {
                // Set before showing so that onResume never restarts polling after the ad has
                // covered this page.
                adShown = true;
                timer.pause();
                appOpenAd.show(BaseAppOpenLoadingActivity.this);
                finish();
                return;
            }
            elapsedSeconds++;
            // The duration is cut to whole seconds: 3500 ms gives 3, so the page closes on the
            // third tick without an ad, and anything under 1000 ms gives 0, closing on the first
            // tick that finds none.
            int duration = (int) (getDurationMillis() / 1000);
            if (elapsedSeconds >= duration) {
                timer.pause();
                finish();
            }
        }
    };

    /*
        初始化Activity
     */
    protected void prepareActivity(Bundle bundle) {
        StatusBarUtil.setStatusBarTextStyle(this, false);
        StatusBarUtil.setTransparent(this);
        ActivityHelper.setupEdgeToEdge(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        prepareActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The timer is created after setContentView and before initContent, so subclass setup code
        // can already rely on it existing.
        timer = RepeatTimer.create(getWindow().getDecorView(), 1000, 1000, timerTask);
        initContent(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract long getDurationMillis();

    protected abstract void initContent(Bundle savedInstanceState);

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null && !adShown) {
            timer.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // 开屏广告不可返回
    }
}
