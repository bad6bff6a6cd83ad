/*
 * Lists widget items in a vertical list, and on a tap asks AppWidgetAddHelper to add the chosen
 * item's provider. The helper is created and initialized at the end of initView and released in
 * onDestroy. The click listener only reaches it after PermissionUtil.checkPermission passes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.PaddingItemDecoration;

import listener.ItemClickListener;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.widget.ui.AppWidgetAddHelper;

import widget.WidgetItem;
import widget.WidgetHelper;

import ui.adapter.WidgetAdapter;
import ui.adapter.ItemListAdapter;

import util.PermissionUtil;
import util.DensityUtils;
import util.StatusBarUtil;

import helper.ToolbarUtil;

public class ActivityWidget extends BaseActivity {

    /**
     * Created in initView and still null if the view was never set up, which is why onDestroy
     * checks it.
     */
    private AppWidgetAddHelper widgetHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (widgetHelper != null) {
            widgetHelper.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return media.music.musicplayer.R.layout.activity_widget;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(rootView.findViewById(media.music.musicplayer.R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(media.music.musicplayer.R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(media.music.musicplayer.R.menu.menu_activity_setting);
        ToolbarUtil.initToolbar(toolbar);

        RecyclerView recyclerView = rootView.findViewById(media.music.musicplayer.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new PaddingItemDecoration(DensityUtils.dp2px(this, 8.0F)));
        // Items come from WidgetHelper.getWidgetItems, and the listener below casts every clicked
        // item to WidgetItem, so the list may hold only WidgetItem entries.
        ItemListAdapter adapter = new WidgetAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetHelper.getWidgetItems());
        adapter.setListener(itemClickListener);
        widgetHelper = new AppWidgetAddHelper(this);
        // Set up after the adapter is filled; it is only used later, when a click arrives through
        // the listener.
        widgetHelper.initialize();
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        // A failed permission check does nothing, so the tap is simply ignored.
        public void onWidgetClick(WidgetItem widgetItem, View view, int position) {
            if (PermissionUtil.checkPermission()) {
                widgetHelper.addWidget(widgetItem.getProvider());
            }
        }

        // Adapter callback that relays to onWidgetClick with the item cast to WidgetItem.
        @Override
        public void onItemClick(Object item, View view, int position) {
            onWidgetClick((WidgetItem) item, view, position);
        }
    };
}
