/*
 * Connects two switches on the settings screen, show hidden folders and show directory, and turns
 * each toggle into an event broadcast to AudioController's listeners. The panel keeps no state:
 * the new checked value travels inside the event, and the receivers decide what to do with it.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import event.ShowDirectoryEvent;
import event.ShowHiddenFoldersEvent;

import media.music.musicplayer.R;

import player.control.AudioController;

/**
 * 文件管理设置面板
 */
public class DirectoryPreferencePanel extends PreferencePanel implements PreferenceItemView.PreferenceItemChangeListener {

    public DirectoryPreferencePanel(BaseActivity activity) {
        super(activity);
        // Both items must exist in the activity's layout; if findViewById found nothing, the
        // listener call would throw a NullPointerException.
        PreferenceItemView preferenceItemView = (PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders);
        preferenceItemView.setOnPreferenceChangedListener(this);
        preferenceItemView = (PreferenceItemView) activity.findViewById(R.id.preference_show_directory);
        preferenceItemView.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean isChecked) {
        // One listener serves both items, so it dispatches on the view id; any other id is
        // ignored.
        if (preferenceItemView.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().notifyListeners(new ShowHiddenFoldersEvent(isChecked));
        } else if (preferenceItemView.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().notifyListeners(new ShowDirectoryEvent(isChecked));
        }
    }
}
