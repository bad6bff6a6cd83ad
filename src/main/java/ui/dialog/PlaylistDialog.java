/*
 * Name input for music sets. onCreate reads the mode and the optional set from the arguments, and
 * isRename decides the title, the prefilled text and what OK does. onClick validates the name on
 * the main thread and closes the dialog. It then does the database or tag write on
 * BackgroundExecutor and notifies AudioController. Mode 1 without a set behaves exactly like
 * creation.
 */
package ui.dialog;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;

import app.dialog.menu.BaseDialog;
import app.event.MusicSetUpdateEvent;
import data.BackgroundExecutor;
import data.MusicDataManager;
import helper.MusicSetUtil;
import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeManager;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.ToastUtil;

/**
 * Creates a playlist (mode 0) or renames one or an artist, album or genre set (mode 1). An empty
 * name and the name of another playlist are refused with a toast and the dialog stays open.
 */
public class PlaylistDialog extends BaseDialog implements View.OnClickListener {

    private MusicSet musicSet;
    private int mode;
    private EditText inputView;

    public static PlaylistDialog newInstance(int mode) {
        // newInstance, newCreateInstance and newEditInstance all end in the two-argument factory;
        // a null set is stored as a null Parcelable.
        return newInstance(null, mode);
    }

    public static PlaylistDialog newInstance(MusicSet musicSet, int mode) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        args.putInt("mode", mode);
        dialog.setArguments(args);
        return dialog;
    }

    public static PlaylistDialog newCreateInstance(int mode) {
        return newInstance(null, mode);
    }

    public static PlaylistDialog newEditInstance(MusicSet musicSet, int mode) {
        return newInstance(musicSet, mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        musicSet = bundle.getParcelable("set");
        // A missing mode falls back to 0, which means creation.
        mode = bundle.getInt("mode", 0);
    }

    private boolean isRename() {
        // Rename needs both mode 1 and a set; every rename-only branch below checks this method,
        // never the mode alone.
        return mode == 1 && musicSet != null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_playlist, container, false);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(isRename() ? R.string.list_rename : R.string.new_list);
        inputView = rootView.findViewById(R.id.playlist_dialog_input);
        if (isRename()) {
            inputView.setText(musicSet.getName());
            // Puts the cursor after the prefilled name.
            inputView.setSelection(inputView.length());
        }
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(rootView);
        // Focus and keyboard are deferred by 100 ms, so they run after the view has been returned
        // and attached to the dialog's window.
        inputView.postDelayed(() -> {
            inputView.requestFocus();
            KeyboardUtil.showKeyboard(inputView, inputView.getContext());
        }, 100L);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_cancel) {
            KeyboardUtil.hideKeyboard(inputView, activity);
            dismiss();
            return;
        }
        // A name that comes back empty is refused below, and the dialog stays open for correction.
        String name = EditTextUtil.getText(inputView, true);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(activity, R.string.equalizer_edit_input_error);
            return;
        }
        // Renaming to the unchanged name closes without writing; this check runs before
        // containsSetName, which could otherwise match the set's own name.
        if (isRename() && name.equals(musicSet.getName())) {
            KeyboardUtil.hideKeyboard(inputView, activity);
            dismiss();
            return;
        }
        MusicDataManager manager = MusicDataManager.getInstance();
        if (manager.containsSetName(name)) {
            ToastUtil.showToast(activity, R.string.name_exist);
            return;
        }
        KeyboardUtil.hideKeyboard(inputView, activity);
        // The dialog closes before the background write starts, so nothing in the dialog reports
        // how that write ends.
        dismiss();
        if (isRename()) {
            // The set is copied into a local so that the background task keeps the set chosen at
            // click time.
            MusicSet oldSet = musicSet;
            BackgroundExecutor.execute(() -> {
                // An artist, album or genre set is named by its songs' tag, a playlist by its row.
                if (MusicSetUtil.isTagEditable(oldSet)) {
                    AudioController.getInstance().updateMusics(ActivityEditTags.renameSet(oldSet, name));
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    // Only the row whose id matches is renamed; the id is passed as a bound
                    // argument.
                    manager.getWritableDatabase().update("sets", values, "id = ?", new String[]{String.valueOf(oldSet.getId())});
                }
                // The new set keeps the old id, so listeners of MusicSetUpdateEvent can pair the
                // old set with the new one.
                MusicSet newSet = new MusicSet(oldSet.getId(), name);
                AudioController.getInstance().notifyListeners(new MusicSetUpdateEvent(oldSet, newSet));
                AudioController.getInstance().notifyPlayListChanged();
            });
        } else {
            BackgroundExecutor.execute(() -> {
                // Creation goes through getMusicSet(name), whose return value is not used;
                // play-list listeners are notified only after it returns.
                manager.getMusicSet(name);
                AudioController.getInstance().notifyPlayListChanged();
            });
        }
    }
}
