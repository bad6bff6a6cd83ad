/*
 * Offers four lyric sources for the song passed as the Parcelable argument "music". Each button
 * closes the dialog and starts the matching activity with that song. createContentView stores the
 * song in a field that onClick reads, so clicks depend on the view having been built from
 * newInstance arguments.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import app.dialog.menu.BaseDialog;
import media.music.musicplayer.R;

/**
 * The ways to get lyrics for a song: search the web, pick a lyric file, browse folders or write
 * them.
 */
public class LyricSearchDialog extends BaseDialog implements View.OnClickListener {

    private Music music;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The song is read here rather than in onCreate; onClick takes it from this field.
        music = getArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_lyric_search, null);
        view.findViewById(R.id.lyric_search_net).setOnClickListener(this);
        view.findViewById(R.id.lyric_search_local).setOnClickListener(this);
        view.findViewById(R.id.lyric_search_browse).setOnClickListener(this);
        view.findViewById(R.id.lyric_search_edit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatching, so the dialog closes whichever branch runs; a click from
        // an unmatched id only closes it.
        dismiss();
        int id = v.getId();
        if (id == R.id.lyric_search_net) {
            // The web search is seeded with the song title as its query.
            ActivityLrcNetSearch.launch(v.getContext(), music, music.getTitle());
        } else if (id == R.id.lyric_search_local) {
            ActivityLyricList.start(v.getContext(), music);
        } else if (id == R.id.lyric_search_browse) {
            ActivityLrcBrowser.start(v.getContext(), music);
        } else if (id == R.id.lyric_search_edit) {
            ActivityLyricEdit.launch(v.getContext(), music);
        }
    }
}
