/*
 * Full-screen native-ad page that takes its listener from TempStore and applies the group name and
 * label from the intent extras to the ad container. It reports opening once setup succeeds and
 * closing when the page is left. Without a listener it finishes with no callbacks. Without a
 * container it leaves through doNextOperation.
 */
package com.prisario.adv.shower.ui;

import android.os.Bundle;
import android.util.Log;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.base.BaseFullNativeAdActivity;

import adv.AdIds;

import adkit.NativeAdListener;

import util.DebugConfig;
import util.TempStore;

public class SimpleNativeAdActivity extends BaseFullNativeAdActivity {
    private NativeAdListener adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(adListener == null) {
            // With no listener there is nothing to notify, so the page finishes at once and skips
            // both open and close callbacks.
            adListener = (NativeAdListener) TempStore.get("com.prisario.ads.admob_native_listener", true);
            if(adListener == null) {
                if(DebugConfig.DEBUG) {
                    Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity finish because of onAdListener == null");
                }
                finish();
                return;
            }
        }
        NativeAdsContainer container = getAdsContainer();
        if(container == null) {
            if(DebugConfig.DEBUG) {
                Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity finish because of nativeAdsContainer == null");
            }
            doNextOperation();
            return;
        }
        String groupName = getIntent().getStringExtra("admob_group_name");
        String adLabel = getIntent().getStringExtra("admob_group_label");
        // A missing extra leaves the container's current value unchanged.
        if(groupName != null) {
            container.setGroupName(groupName);
        }
        if(adLabel != null) {
            container.setAdLabel(adLabel);
        }
        // Reached only after the listener and container both exist, so an opened report is always
        // paired with a closed report from doNextOperation.
        adListener.onAdOpened();
        if(DebugConfig.DEBUG) {
            Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity onCreate end");
        }
    }

    /**
     * The generic findViewById result is cast to NativeAdsContainer, so a view of another type
     * under this id throws.
     */
    protected NativeAdsContainer getAdsContainer() {
        return findViewById(AdIds.AD_CONTAINER);
    }

    @Override
    protected void doNextOperation() {
        if(DebugConfig.DEBUG) {
            Log.d("AdvManager", "LimitFullNativeShower SimpleNativeAdActivity doNextOperation");
        }
        if(adListener != null) {
            adListener.onAdClosed();
            // Clearing the listener makes onAdClosed fire at most once, even if the close button
            // and back key both arrive.
            adListener = null;
        }
        finish();
    }
}
