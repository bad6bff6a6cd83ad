/*
 * Base for a full-screen native-ad page. It makes the window transparent and edge-to-edge, sets
 * the layout (the full native layout unless overridden), and sends both the close button and the
 * back key to the subclass's doNextOperation.
 */
package com.prisario.adv.base;

import android.os.Bundle;

import com.prisario.appwall.BaseGiftActivity;

import adv.AdLayouts;
import adv.AdIds;

import util.ActivityHelper;
import util.StatusBarUtil;

public abstract class BaseFullNativeAdActivity extends BaseGiftActivity {

    /*
        继续下一步操作
     */
    protected abstract void doNextOperation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 尽可能早的设置Window属性
        StatusBarUtil.setTransparent(this);
        ActivityHelper.setupEdgeToEdge(this);

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Every layout returned by getLayoutId must contain this close button id, or this call
        // fails on a null view.
        findViewById(AdIds.CLOSE_BUTTON).setOnClickListener(v -> doNextOperation());
    }

    protected int getLayoutId() {
        return AdLayouts.LAYOUT_FULL_NATIVE;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the close button instead of simply finishing.
        doNextOperation();
    }
}
