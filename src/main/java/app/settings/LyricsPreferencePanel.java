/*
 * Settings section for desktop and status-bar lyrics. On start, it runs ConfirmDialogHelper.check
 * with request 20 and enables desktop lyrics only on a confirmed result. On resume, it refreshes
 * the desktop-lyrics item and rewrites the status-bar item's tip from LyricsSettingsHolder, so the
 * tip reflects changes made in ActivityStatusBarLyrics after the user returns. Clicking the
 * status-bar item opens that activity.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import media.music.musicplayer.R;

import permission.ConfirmDialogHelper;

import desklyric.DeskLyricManager;

import lyric.LyricsSettingsHolder;

public class LyricsPreferencePanel extends PreferencePanel implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrcView;
    private final PreferenceItemView statusBarLyricsView;

    public LyricsPreferencePanel(BaseActivity activity) {
        super(activity);
        // No listener is attached to the desktop-lyrics view here; this panel only calls refresh
        // on it in onResume.
        deskLrcView = (PreferenceDeskLrcItemView) activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyricsView = (PreferenceItemView) activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyricsView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result arrives through the callback; a declined result leaves desktop lyrics as they
        // were.
        ConfirmDialogHelper.check(activity, 20, confirmed -> {
            if (confirmed) {
                DeskLyricManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        deskLrcView.refresh();
        // Recomputed on every resume because the setting is changed in a separate activity.
        int statusBarLyricsDesc;
        if (LyricsSettingsHolder.getInstance().getConfig().isEnabled()) {
            statusBarLyricsDesc = R.string.sbar_lyric_opened;
        } else {
            statusBarLyricsDesc = R.string.sbar_lyric_closed;
        }
        statusBarLyricsView.setTips(statusBarLyricsDesc);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
