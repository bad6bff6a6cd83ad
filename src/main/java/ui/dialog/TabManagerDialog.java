/*
 * Lets the user reorder the main tabs by dragging a handle, toggle whether each tab is visible,
 * and save the list on OK. onCreateView takes the tab list from TempStore after recreation, or
 * else from MainTabHelper. It hands the list to TabAdapter and attaches an ItemTouchHelper whose
 * drags start only from each row's handle. Drags swap entries in the adapter's list, and checkbox
 * taps change the visible flag on the entries themselves. That one list is what saveTabs writes
 * and onSaveInstanceState stores. Cancel dismisses without saving.
 */
package ui.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drag.ItemTouchCallback;
import drag.ItemMoveListener;
import drag.ItemTouchViewHolder;

import app.dialog.menu.ThemeDialogFragment;

import app.ui.common.MainTabHelper;

import res.DrawableLoader;

import java.util.Collections;
import java.util.List;

import theme.ThemeManager;

import media.music.musicplayer.R;

import util.DebugConfig;
import util.DensityUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.TempStore;

public class TabManagerDialog extends ThemeDialogFragment implements View.OnClickListener {

    private TabAdapter tabAdapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * Writes the edited list only when ListUtils reports that it differs from the stored list, so
     * an unchanged dialog leaves storage alone.
     */
    private void saveTabs() {
        List items = tabAdapter.items;
        if (!ListUtils.isEqual(items, MainTabHelper.loadTabList())) {
            MainTabHelper.saveTabList(items);
        }
    }

    /**
     * Uses the same portrait width rule as ShuffleSettingDialog: 456dp plus 20sp plus 20 px is
     * capped at two thirds of the screen width when larger. Landscape and narrower content use the
     * base width.
     */
    @Override
    protected int getMaxWidth(Configuration newConfig) {
        if (ScreenUtils.isLandscape(activity))
            return super.getMaxWidth(newConfig);
        int width = DensityUtils.dp2px(activity, 152 * 3) + DensityUtils.sp2px(activity, 10 * 2) + 10 * 2;
        int maxWidth = ScreenUtils.getScreenWidth(activity) * 2 / 3;
        if (width > maxWidth) {
            return maxWidth;
        }
        return super.getMaxWidth(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;

            // Tabs are saved before the dialog closes; Cancel skips saveTabs and drops the edits.
            case R.id.dialog_button_ok:
                saveTabs();
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tab_manager, null);
        TextView title = rootView.findViewById(R.id.tab_manager_title);
        title.setText(buildTitle());
        RecyclerView recyclerView = rootView.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Long-press dragging is off, so the handle's touch listener in TabViewHolder is the only
        // way to start a drag. That listener needs itemTouchHelper to be set before any row is
        // touched.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Restored items are used only when the dialog is recreated and TempStore returns a list;
        // otherwise the stored tab list is loaded.
        List tabs = null;
        if (savedInstanceState != null) {
            tabs = (List) TempStore.get("DialogTabManagerItems", true);
        }
        if (tabs == null) {
            tabs = MainTabHelper.loadTabList();
            if (DebugConfig.DEBUG) {
                Log.e("TAG", "onCreateView :" + tabs);
            }
        }
        recyclerView.setAdapter(tabAdapter = new TabAdapter(inflater, tabs));
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return rootView;
    }

    /**
     * Replaces the two-character %s placeholder in the title resource with a 24dp tinted drag
     * icon. If the drawable cannot be loaded, the title text is returned without the icon.
     */
    private CharSequence buildTitle() {
        String format = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(format);
        Drawable drawable = DrawableLoader.getDrawable(activity, R.drawable.vector_item_drag_black);
        if (drawable != null) {
            // Wrapping and mutating gives this drawable its own state, so the tint does not alter
            // other users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, 0x80FFFFFF);
            int size = DensityUtils.dp2px(activity, 24);
            drawable.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            int index = format.indexOf("%s");
            spannableString.setSpan(imageSpan, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the edited list so a recreated dialog keeps the unsaved order and visibility
        // changes.
        TempStore.put("DialogTabManagerItems", tabAdapter.items);
    }


    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> implements ItemMoveListener {
        List items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List list) {
            items = list;
            this.inflater = inflater;
        }

        /**
         * A null list or any out-of-range or negative position is ignored. Otherwise the two
         * entries swap places and the adapter is told the row moved.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }


        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            holder.bind((MainTabHelper.TabChild) items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


    }


    /**
     * Binds one tab row: a drag handle that starts a drag on touch, a label, and a selectable
     * image that shows the tab's visibility.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemTouchViewHolder {

        ImageView icon;
        TextView label;
        ImageView checkBox;
        MainTabHelper.TabChild tabItem;

        TabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tab_manager_item_drag);
            label = itemView.findViewById(R.id.tab_manager_item_text);
            checkBox = itemView.findViewById(R.id.tab_manager_item_select);
            checkBox.setOnClickListener(this);
            icon.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView, TabManagerDialog.this);

        }


        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            // Dimmed while dragged; onItemClear and bind restore full opacity so recycled holders
            // don't stay dimmed.
            itemView.setAlpha(0.8f);
        }

        void bind(MainTabHelper.TabChild item) {
            tabItem = item;
            label.setText(MainTabHelper.tabTitle(activity, item.tabId, true));
            checkBox.setSelected(item.visible);
            itemView.setAlpha(1.0f);
        }

        /**
         * Unchecking is allowed only while more than one tab is visible, so at least one tab stays
         * visible. With two visible tabs the first uncheck succeeds, and a tap on the last one is
         * ignored.
         */
        @Override
        public void onClick(View v) {

            if (checkBox.isSelected()) {
                if (countSelected() > 1) {
                    checkBox.setSelected(false);
                    tabItem.visible = false;
                }
            } else {
                checkBox.setSelected(true);
                tabItem.visible = true;
            }
        }

        /**
         * Counts visible entries across the whole adapter list, not just the bound rows.
         */
        private int countSelected() {
            List items = tabAdapter.items;
            int count = 0;
            if (items != null) {
                for (MainTabHelper.TabChild item : (List<MainTabHelper.TabChild>) items) {
                    if (item.visible) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging starts as soon as the handle is touched
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
