/*
 * Lists saved playlist backups from PlaylistBackupManager and restores the one the user taps. The
 * list loads asynchronously: the tip view shows a loading message until the callback fills the
 * adapter, then shows an empty-list message or nothing. RecoveryAdapter only supplies the row
 * layout, while item storage and click dispatch come from ItemListAdapter. RecoveryViewHolder
 * styles each row from the current skin and binds title, date and description.
 */
package ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.dialog.menu.BaseDialog;

import java.util.List;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DateFormatUtil;
import util.DrawableUtils;

import backup.BackupItem;
import backup.PlaylistBackupManager;

import ui.adapter.ItemListAdapter;

import helper.MusicSetUtil;

public class RecoveryListDialog extends BaseDialog {

    private RecoveryAdapter adapter;
    private TextView emptyView;

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The skin's dialog card, which its text colours are meant for.
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    @Override
    protected int getWindowHeight(Configuration configuration) {
        // The height follows the content, so a short backup list gives a short dialog.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_recovery_list, viewGroup, false);
        RecyclerView recyclerView = view.findViewById(R.id.recovery_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new RecoveryAdapter(layoutInflater);
        adapter.setListener((item, itemView, position) -> {
            // The dialog closes before the restore starts; the clicked item must be a BackupItem.
            dismiss();
            PlaylistBackupManager.getInstance().restoreBackup(activity, (BackupItem) item);
        });
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.recovery_tip_view);
        // Shows a loading message until the backup list callback replaces it.
        emptyView.setText(R.string.common_loading);
        PlaylistBackupManager.getInstance().loadBackupList(input -> {
            List<BackupItem> items = input;
            adapter.setItems(items);
            // The empty message depends on the adapter's count after the new items are set, not on
            // the input list directly.
            if (adapter.getItemCount() == 0) {
                emptyView.setText(R.string.list_backup_empty);
            } else {
                emptyView.setText("");
            }
        });
        return view;
    }

    /**
     * Only provides the row view holder; item storage, counting and the click listener come from
     * ItemListAdapter.
     */
    static class RecoveryAdapter extends ItemListAdapter {

        public RecoveryAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @NonNull
        @Override
        public RecoveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder gets the adapter so the base ItemHolder can work with it.
            return new RecoveryViewHolder(this, inflater.inflate(R.layout.dialog_recovery_list_item, parent, false));
        }
    }

    static class RecoveryViewHolder extends ItemListAdapter.ItemHolder {

        private final TextView titleView;
        private final TextView dateView;
        private final TextView descriptionView;

        public RecoveryViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.titleView = itemView.findViewById(R.id.item_title);
            this.dateView = itemView.findViewById(R.id.item_date);
            this.descriptionView = itemView.findViewById(R.id.item_des);
            // Colours come from the skin when the row is created, so rows keep these colours until
            // they are recreated. All three texts share the main text colour, and the row gets a
            // divider-coloured stroke background.
            ThemeSkin skin = ThemeManager.getInstance().getSkin();
            titleView.setTextColor(skin.getTextColor());
            dateView.setTextColor(skin.getTextColor());
            descriptionView.setTextColor(skin.getTextColor());
            itemView.setBackground(DrawableUtils.createStrokeDrawable(0, skin.getDividerColor()));
        }

        @Override
        public void refreshSelected() {
            // do nothing
        }

        @Override
        public void bindItem(Object item) {
            // Every item given to this adapter must be a BackupItem, or the cast throws.
            bindBackupItem((BackupItem) item);
        }

        public void bindBackupItem(BackupItem item) {
            titleView.setText(item.getTitle());
            // The backup time is shown as a date only, in yyyy-MM-dd form.
            dateView.setText(DateFormatUtil.format(item.getTime(), "yyyy-MM-dd"));
            descriptionView.setText(MusicSetUtil.describe(item));
        }
    }
}
