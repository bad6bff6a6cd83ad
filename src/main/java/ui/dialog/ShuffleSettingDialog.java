/*
 * Lets the user choose which library sources take part in shuffle and writes the choices to
 * AppSettings. loadItems builds seven ShuffleItems, each starting from the stored flag for its
 * type, or reuses the list that onSaveInstanceState put in TempStore before recreation. Tapping a
 * row flips the selected flag on the shared item object. The OK button dismisses the dialog and
 * calls applySettings, which writes only the changed flags and notifies AudioController listeners.
 */
package ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.menu.ThemeDialogFragment;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import player.control.AudioController;

import helper.AppSettings;

import theme.ThemeManager;

import util.DensityUtils;
import util.ScreenUtils;
import util.TempStore;

public class ShuffleSettingDialog extends ThemeDialogFragment implements View.OnClickListener {

    private ShuffleAdapter adapter;

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    /**
     * The saved list is reused only after recreation and only when it holds exactly seven items; a
     * missing or differently sized list is rebuilt from the current settings.
     */
    private List loadItems(Bundle savedInstanceState) {
        List datas;
        if (savedInstanceState != null) {
            datas = (List) TempStore.get("DialogShuffleSettingItems", true);
        } else datas = null;
        if (datas == null || datas.size() != 7) {
            datas = new ArrayList<>(7);
            datas.add(new ShuffleItem(R.string.home, 0));
            datas.add(new ShuffleItem(R.string.playlist, 1));
            datas.add(new ShuffleItem(R.string.track, -1));
            datas.add(new ShuffleItem(R.string.album, -5));
            datas.add(new ShuffleItem(R.string.artist, -4));
            datas.add(new ShuffleItem(R.string.genre, -8));
            datas.add(new ShuffleItem(R.string.folder, -6));

        }
        return datas;
    }


    /**
     * In portrait, the content width is 152dp times three plus 10sp times two plus 20 px, and it
     * is capped at two thirds of the screen width when larger. For example, at 2x density and 2x
     * font scale the sum is 912 + 40 + 20 = 972 px, which on a 1080 px screen is capped to 720 px.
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
        if (v.getId() == R.id.dialog_button_ok) {
            // Only the OK button is handled, and the dialog is dismissed before the settings are
            // written.
            dismiss();
            applySettings();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ShuffleAdapter(inflater, loadItems(savedInstanceState)));
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's items, including unapplied selection changes, so loadItems can
        // restore them after recreation.
        TempStore.put("DialogShuffleSettingItems", adapter.items);
    }

    /**
     * Writes each item whose selection differs from AppSettings and counts every selected item,
     * changed or not. If anything changed, shuffle as a whole stays enabled only when at least one
     * type is selected, so clearing all seven turns it off, and a ShuffleChangedEvent goes to
     * AudioController listeners. When nothing changed, nothing is written or sent.
     */
    private void applySettings() {
        boolean isChanged = false;
        int count = 0;
        for (ShuffleItem item : (List<ShuffleItem>) adapter.items) {
            if (item.selected != AppSettings.getInstance().isShuffleTypeEnabled(item.type)) {
                if (!isChanged) {
                    isChanged = true;
                }
                AppSettings.getInstance().setShuffleTypeEnabled(item.type, item.selected);
            }
            if (item.selected) {
                count++;
            }
        }

        if (isChanged) {
            AppSettings.getInstance().setShuffleEnabled(count > 0);
            AudioController.getInstance().notifyListeners(new ShuffleChangedEvent());
        }
    }


    private class ShuffleAdapter extends RecyclerView.Adapter<ShuffleViewHolder> {
        List items;
        LayoutInflater inflater;

        ShuffleAdapter(LayoutInflater inflater, List list) {
            items = list;
            this.inflater = inflater;
        }

        @Override
        public ShuffleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleViewHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }


        @Override
        public void onBindViewHolder(ShuffleViewHolder holder, int position) {
            holder.bind((ShuffleItem) items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Holds one shuffle source: its title string, the type code passed to AppSettings, and a
     * selection flag read from settings when the item is created.
     */
    private static class ShuffleItem {
        int titleRes, type;
        boolean selected;

        public ShuffleItem(int res, int type) {
            titleRes = res;
            this.type = type;
            selected = AppSettings.getInstance().isShuffleTypeEnabled(type);
        }
    }

    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView textView;
        ShuffleItem item;

        /**
         * Theme is applied once when a holder is created, not on each bind.
         */
        ShuffleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.shuffle_setting_item_image);
            textView = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, ShuffleSettingDialog.this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            textView.setText(item.titleRes);
            imageView.setSelected(item.selected);

        }

        /**
         * Flips the icon state and writes it into the bound item, so adapter.items carries the
         * current choices for applySettings and for state saving.
         */
        @Override
        public void onClick(View v) {
            boolean isSelected = !imageView.isSelected();
            imageView.setSelected(isSelected);
            item.selected = isSelected;
        }
    }

    /**
     * Marker event with no fields, sent to AudioController listeners after the shuffle settings
     * change.
     */
    public static class ShuffleChangedEvent {
    }
}
