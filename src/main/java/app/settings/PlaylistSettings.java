/*
 * Manages two playlist settings: where added tracks are placed and the track limit. The add
 * position is stored in AppSettings and chosen from a two-item list dialog. The track limit is
 * edited in TrackLimitDialog, and its summary refreshes whenever a TrackLimitHelper.ChangedEvent
 * reaches handleEvent.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import util.PermissionUtil;

import dialog.BaseDialog;
import dialog.ListDialog;

import ui.dialog.TrackLimitDialog;

import playlist.TrackLimitHelper;

import helper.AppSettings;
import helper.DialogFactory;

public class PlaylistSettings extends PreferencePanel implements View.OnClickListener {
    private PreferenceItemView trackLimitItem;
    private PreferenceItemView addPositionItem;

    public PlaylistSettings(BaseActivity c) {
        super(c);
        addPositionItem = c.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        updateAddPositionSummary();

        trackLimitItem = c.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // A fresh change event sent through handleEvent fills the track-limit summary at startup,
        // on the same path as later changes; super.handleEvent also runs for it.
        handleEvent(new TrackLimitHelper.ChangedEvent());
    }

    private void updateAddPositionSummary() {
        int position = AppSettings.getInstance().getAddPosition();
        // 0 shows the top label and 1 the end label; any other value leaves the tip unchanged.
        switch (position) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    private void showAddPositionDialog() {
        List<String> list = new ArrayList<>(2);
        list.add(c.getString(R.string.add_music_position_top));
        list.add(c.getString(R.string.add_music_position_end));

        ListDialog.Builder builder = DialogFactory.createListBuilder(c);
        builder.items = list;
        // The list index equals the stored position, so top is 0 and end is 1.
        builder.selectedIndex = AppSettings.getInstance().getAddPosition();
        builder.onItemClickListener = (parent, view, position, id) -> {
            // Open dialogs are closed before the new position is saved and the summary redrawn.
            BaseDialog.dismissAll();
            AppSettings.getInstance().setAddPosition(position);
            updateAddPositionSummary();
        };
        ListDialog.showDialog(c, builder);
    }

    @Override
    public void handleEvent(Object event) {
        super.handleEvent(event);
        // Only track-limit change events refresh the summary, which is rebuilt from
        // TrackLimitHelper each time.
        if (event instanceof TrackLimitHelper.ChangedEvent) {
            trackLimitItem.setTips(TrackLimitHelper.getSummary(c));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            if (PermissionUtil.isSupported()) {
                // Shown with a null tag on the activity's support fragment manager.
                TrackLimitDialog.newInstance().show(c.getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            if (PermissionUtil.isSupported()) {
                showAddPositionDialog();
            }
        }
    }
}
