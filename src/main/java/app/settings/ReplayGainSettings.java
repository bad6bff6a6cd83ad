/*
 * Lets the user pick the replay-gain mode and open the preamp dialog. The mode is an int stored
 * under replay_gain_mode, where 0 is none, 1 is track and 2 is album, matching the list order.
 * Choosing a mode saves it, passes a mode-matching predicate to AudioController and refreshes the
 * summary.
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

import playback.PlaybackItem;
import player.control.AudioController;

import ui.dialog.ReplayGainDialog;

import helper.AppSettings;
import helper.DialogFactory;

public class ReplayGainSettings extends PreferencePanel implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;

    public ReplayGainSettings(BaseActivity c) {
        super(c);
        replayGainModeItem = c.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);

        c.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);

        updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        // Values other than 1 or 2, including the default 0, show the none label.
        int mode = AppSettings.getInstance().getInt("replay_gain_mode", 0);
        int textRes = R.string.replay_gain_none;
        if (mode == 1) textRes = R.string.replay_gain_track;
        else if (mode == 2) textRes = R.string.replay_gain_album;
        replayGainModeItem.setSummeryOn(c.getString(textRes));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_replay_gain_mode) {
            if (PermissionUtil.isSupported()) {
                List<String> list = new ArrayList<>(2);
                list.add(c.getString(R.string.replay_gain_none));
                list.add(c.getString(R.string.replay_gain_track));
                list.add(c.getString(R.string.replay_gain_album));

                ListDialog.Builder builder = DialogFactory.createListBuilder(c);
                builder.title = c.getString(R.string.replay_gain_mode);
                builder.items = list;
                // The index equals the stored mode because the list order matches the stored
                // values.
                builder.selectedIndex = AppSettings.getInstance().getInt("replay_gain_mode", 0);
                builder.iconResId = R.drawable.vector_single_check_selector;
                builder.onItemClickListener = (parent, view, position, id) -> {
                    BaseDialog.dismissAll();
                    AppSettings.getInstance().putInt("replay_gain_mode", position);
                    // Each target is cast to PlaybackItem and tested with matchesMode for the
                    // chosen position; the second argument is false.
                    AudioController.getInstance().applyPlaybackCallback(target -> ((PlaybackItem) target).matchesMode(position), false);
                    updateReplayGainSummary();
                };
                ListDialog.showDialog(c, builder);
            }
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            if (PermissionUtil.isSupported()) {
                // The preamp is edited in its own dialog fragment, shown on the support fragment
                // manager with a null tag.
                ReplayGainDialog.newInstance().show(c.getSupportFragmentManager(), null);
            }
        }
    }
}
