/*
 * Shows the lyric file passed as the Serializable argument "lyricFile", so instances must come
 * from newInstance. The title is set at once. The file is read and its time tags coloured on
 * BackgroundExecutor, and the finished text is then posted back to the main thread.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.LyricScrollView;

import app.dialog.menu.BaseDialog;
import data.BackgroundExecutor;
import lyric.LyricResults;
import media.music.musicplayer.R;
import lyric.LrcState;
import theme.ThemeManager;
import util.MainHandler;
import util.ScreenUtils;

/**
 * Previews a lyric file: its name and its text, time tags coloured.
 */
public class LyricDialog extends BaseDialog {

    public static LyricDialog newInstance(LyricFile lyricFile) {
        LyricDialog dialog = new LyricDialog();
        Bundle args = new Bundle();
        args.putSerializable("lyricFile", lyricFile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_preview, null);
        LyricFile lyricFile = (LyricFile) getArguments().getSerializable("lyricFile");
        ((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getTitle());
        LyricScrollView scrollView = view.findViewById(R.id.lyric_preview_scroll);
        // Caps the scroll area at 52% of the screen height; for example, a 2000 px screen gives
        // 1040 px.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(view.getContext()) * 0.52f));
        TextView textView = view.findViewById(R.id.dialog_message);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismiss());
        // The highlight colour is read on the main thread before the task starts; the background
        // work uses only this captured value.
        int color = ThemeManager.getInstance().getCurrentSkin().getHighlightColor();
        BackgroundExecutor.execute(() -> {
            LrcState state = LyricResults.loadLyricFromFile(lyricFile.getPath());
            CharSequence text = LyricResults.readHighlightedText(state, color);
            // TextView updates belong to the main thread, hence the post through MainHandler.
            MainHandler.getInstance().post(() -> textView.setText(text));
        });
        return view;
    }
}
