/*
 * Lets the user pick a stretch of a song's audio and save it as a new audio file that is added to
 * the music library. The static launch method opens the editor only for extensions SoundFile
 * supports. onInitData prepares an AudioEditorPlayer for playback and starts LoadSoundTask to
 * decode the SoundFile in the background; on success the decoded file is handed to the
 * SoundWaveView and the editing controls are enabled. The clip bounds are kept in step across the
 * wave view, the two time fields, the length label and the player's play range through the
 * listener callbacks. Saving runs trySaveClip, an optional warning dialog, a name dialog, then
 * SaveClipTask, which writes the clip, inserts it into the library and closes the activity on
 * success.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import audioeditor.AudioEditorPlayer;
import touch.FastForwardTouchListener;
import audioeditor.SoundFile;

import cliptarget.AudioTarget;
import cliptarget.FileAudioTarget;
import cliptarget.ScopedStorageTarget;

import app.theme.DialogTags;

import util.DebugConfig;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.EditableUtil;
import util.FileUtil;
import util.KeyboardUtil;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.StateListUtils;
import util.ToastUtil;
import util.ViewUtils;

import data.MusicDataManager;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import helper.ActivityLauncher;
import helper.AppSettings;
import helper.DialogFactory;
import helper.MusicDirectory;
import helper.ToolbarUtil;

import player.control.AudioController;

/**
 * The activity is its own listener for player events, clip changes in the wave view, button
 * clicks, fast-forward touches and typed times, so every editing event passes through the methods
 * below.
 */
public class ActivityAudioEditor extends BaseActivity
        implements AudioEditorPlayer.PlayerListener, SoundWaveView.OnClipChangedListener, View.OnClickListener,
                   FastForwardTouchListener.FastForwardListener, TimeEditText.OnInputTimeChangedListener {

    /**
     * Taken from the launch intent, or Music.getDefault() if absent; its path and title seed the
     * proposed save name and its tags are copied onto the saved clip.
     */
    private Music music;
    private Toolbar toolbar;
    private SoundWaveView waveView;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;
    private ImageView startPlusButton, startMinusButton;
    private ImageView endPlusButton, endMinusButton;
    private ImageView zoomInButton, zoomOutButton;
    private TextView infoText;
    private TextView startLabel, endLabel;
    private ImageView previousButton, nextButton;
    /**
     * Stays null until onInitData runs, which is why finish, onStop and onDestroy check it before
     * use.
     */
    private AudioEditorPlayer audioEditor;
    /**
     * Created in onInitData; both the load task and the save task are started on it with
     * executeOnExecutor.
     */
    private Executor executor;

    /**
     * Zoom buttons follow the wave view's current zoom limits; this is called after loading, after
     * each zoom step and after views are rebuilt on rotation.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Proposes a name built from the save directory, the song title and the source file's
     * extension, passed through FileUtil.getUniquePath. The field is pre-filled with that name
     * without its extension and fully selected, so typing replaces it.
     */
    private void showSaveNameDialog(final SaveClipTask task) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, DialogTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        KeyboardUtil.showKeyboard(editText, this);
        final String extension = FileUtil.getExtension(music.getPath(), true);
        final String previewName = MusicDirectory.getSavePath() + music.getTitle() + extension;
        String finalName = FileUtil.getUniquePath(previewName, getString(R.string.audio_editor_extension));
        editText.setText(FileUtil.getNameWithoutExtension(finalName));
        Selection.selectAll(editText.getText());
        final TemplateDialog.TemplateParams params = DialogFactory.createParams(this);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a non-empty name whose full path does not exist yet starts the save;
                // otherwise a toast is shown and the dialog stays open so the user can try another
                // name.
                String input = EditTextUtil.getText(editText, false);
                if (!EditableUtil.isEmpty(input)) {
                    // The source extension is appended again, so the user edits only the base
                    // name.
                    String path = MusicDirectory.getSavePath() + input + extension;
                    if (!FileUtil.exists(path)) {
                        // The chosen path reaches saveClip as params[0].
                        task.executeOnExecutor(executor, path);
                        BaseDialog.dismiss(ActivityAudioEditor.this, params);
                    } else {
                        ToastUtil.show(getApplicationContext(), R.string.name_exist);
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                }
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialog.dismiss(ActivityAudioEditor.this, params);
            }
        };
        params.title = getString(R.string.save);
        params.customView = editText;
        params.dialogId = 37;
        params.positiveButtonText = getString(R.string.save).toUpperCase();
        params.positiveListener = positiveClickListener;
        params.negativeButtonText = getString(R.string.cancel).toUpperCase();
        params.negativeListener = negativeClickListener;
        // Hides the keyboard opened above whichever way the dialog closes.
        params.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, ActivityAudioEditor.this);
            }
        };
        TemplateDialog.showDialog(this, params);
    }

    /**
     * Both buttons continue to the name dialog, so this warning never cancels the save. The
     * positive button with overwrite set to true also turns the clip warning off for later saves;
     * trySaveClip always passes true.
     */
    private void showOverwriteDialog(final SaveClipTask task, final boolean overwrite) {
        final TemplateDialog.TemplateParams params = DialogFactory.createParams(this);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (overwrite) {
                    AppSettings.getInstance().setClipWarningEnabled(false);
                }
                showSaveNameDialog(task);
                BaseDialog.dismiss(ActivityAudioEditor.this, params);
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveNameDialog(task);
                BaseDialog.dismiss(ActivityAudioEditor.this, params);
            }
        };
        params.message = getString(R.string.audio_editor_title);
        params.title = getString(R.string.audio_editor_warning);
        params.positiveButtonText = getString(android.R.string.yes).toUpperCase();
        params.positiveListener = positiveClickListener;
        params.negativeButtonText = getString(android.R.string.no).toUpperCase();
        params.negativeListener = negativeClickListener;
        TemplateDialog.showDialog(this, params);
    }

    /**
     * Covers the controls that change the clip or playback; the zoom buttons are handled
     * separately by updateZoomButtons. The play button's enabled state is read elsewhere as the
     * sign that a sound is loaded and no save is running.
     */
    private void setEditingEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    /**
     * Shown by trySaveClip when the clip bounds fail its checks.
     */
    private void showClipError() {
        TemplateDialog.TemplateParams params = DialogFactory.createParams(this);
        params.message = getString(R.string.error);
        params.title = getString(R.string.song_clip_error);
        params.positiveButtonText = getString(R.string.ok);
        TemplateDialog.showDialog(this, params);
    }

    @Override
    protected int getThemeId(ThemeSkin skin) {
        return skin.getActivityTheme();
    }

    /**
     * The landscape flag comes from BaseActivity; onConfigChanged re-inflates the layout, so this
     * picks the matching variant after rotation too.
     */
    @Override
    protected int getLayoutId() {
        if (landscape) {
            return R.layout.activity_audio_editor_land;
        } else {
            return R.layout.activity_audio_editor;
        }
    }

    /**
     * Decodes the whole file off the UI thread; onPostExecute then runs on the UI thread.
     */
    private class LoadSoundTask extends AsyncTask<Music, Void, SoundFile> {

        @Override
        protected SoundFile doInBackground(Music... params) {
            if (DebugConfig.DEBUG) {
                Log.e("CheapFileLoader", "doInBackground:" + params[0]);
            }

            return SoundFile.create(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile result) {
            if (DebugConfig.DEBUG) {
                Log.e("CheapFileLoader", "onPostExecute succeed:" + (result == null));
            }
            // Skips all view updates when the wave view reference is null.
            if (waveView == null) {
                return;
            }
            // On success the info text, wave view, zoom buttons and both time field maxima are
            // filled from the decoded file; on failure the controls stay disabled as set in
            // initView and only a toast is shown.
            if (result != null) {
                infoText.setText(result.getInfo());
                waveView.setSoundFile(result);
                updateZoomButtons();
                setEditingEnabled(true);
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * trySaveClip fills the start frame, end frame and clip duration before the task is executed;
     * soundFile is the one currently shown in the wave view.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int startFrame, endFrame;
        /**
         * Stored as the new Music's duration and compared against the warning threshold in
         * trySaveClip.
         */
        int clipDuration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            // Locks editing so the clip cannot change while it is being written.
            setEditingEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveClip(params);
        }

        /**
         * The title comes from the chosen file name, while album, artist, year, genre and album id
         * are copied from the source song so the clip is listed with it.
         */
        private Music buildClipMusic(File file, Music origin) {
            Music clipMusic = new Music();
            clipMusic.setTitle(FileUtil.getNameWithoutExtension(file.getAbsolutePath()));
            clipMusic.setAlbum(origin.getAlbum());
            clipMusic.setArtist(origin.getArtist());
            clipMusic.setYear(origin.getYear());
            clipMusic.setGenre(origin.getGenre());
            clipMusic.setAlbumId(origin.getAlbumId());
            clipMusic.setDuration(clipDuration);
            clipMusic.setSize(file.length());
            clipMusic.setDateModified(file.lastModified());
            clipMusic.setPath(file.getAbsolutePath());
            return clipMusic;
        }

        protected Boolean saveClip(String[] params) {
            // Length in frames, forced to at least 1; for example start 500 and end 500 give 1.
            // trySaveClip already rejects start >= end, so this only guards direct calls.
            int duration = endFrame - startFrame;
            if (duration <= 0) {
                duration = 1;
            }
            boolean succeed = false;
            File file = new File(params[0]);
            try {
                Music clipMusic = buildClipMusic(file, music);
                AudioTarget target;
                // On Android 11 (API level R) and later the clip is written through
                // ScopedStorageTarget with the decoded file's format; older versions use
                // FileAudioTarget.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    target = new ScopedStorageTarget(clipMusic, soundFile.getFormat());
                } else {
                    target = new FileAudioTarget(clipMusic);
                }
                // Success needs both the write and the library insert; an insert result of -1
                // counts as failure.
                succeed = soundFile.writeClip(target, startFrame, duration);
                if (succeed) {
                    succeed = MusicDataManager.getInstance().insertMusic(clipMusic) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed save deletes the output file so no partial clip is left behind.
            if (!succeed) {
                FileUtil.delete(file);
            }
            return succeed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        /**
         * Editing is re-enabled only while views still exist; on success the play list is
         * refreshed and the activity ends, on failure the user stays in the editor.
         */
        protected void onSaveFinished(Boolean result) {
            if (waveView != null) {
                setEditingEnabled(true);
            }
            ToastUtil.show(getApplicationContext(),
                    result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (result) {
                AudioController.getInstance().notifyPlayListChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setClipDuration(int clipDuration) {
            this.clipDuration = clipDuration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }
    }

    /**
     * A focused time field is committed first so a value still being typed is applied before the
     * frames are read.
     */
    private void trySaveClip(SaveClipTask task) {
        if (startTimeEdit.isFocused()) {
            startTimeEdit.commitInput();
        } else if (endTimeEdit.isFocused()) {
            endTimeEdit.commitInput();
        }
        task.setStartFrame(waveView.getStartFrame());
        task.setEndFrame(waveView.getEndFrame());
        task.setClipDuration(waveView.getClipDuration());
        // Rejects clips whose start frame is not before the end frame, or whose duration is 39 or
        // less; for example a duration of 39 shows the error and 40 continues.
        if ((task.startFrame >= task.endFrame) || (task.clipDuration <= 39)) {
            showClipError();
            return;
        }
        boolean warningEnabled = AppSettings.getInstance().isClipWarningEnabled();
        // clips shorter than the configured duration get a warning first
        boolean warn = task.clipDuration < AppSettings.getInstance().getClipWarningDuration() && warningEnabled;
        // When PermissionUtil.check() returns false nothing further happens and the task is
        // dropped without running.
        if (PermissionUtil.check()) {
            if (warn) {
                showOverwriteDialog(task, true);
            } else {
                showSaveNameDialog(task);
            }
        }
    }

    /**
     * Unsupported extensions get a toast naming the extension instead of opening the editor. The
     * Music is put inside a nested bundle under "music_bundle", which onInitData reads back.
     */
    public static void launch(Context context, Music music) {
        String extension = FileUtil.getExtension(music.getPath(), false);
        if (SoundFile.isSupported(extension)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("music", music);
            context.startActivity(new Intent(context, ActivityAudioEditor.class)
                    .putExtra("music_bundle", bundle));
        } else {
            ToastUtil.showText(context, context.getString(R.string.format_not_support, extension));
        }
    }

    /**
     * On stop, the play range is reset to the clip bounds, because onSeekRequested may have
     * widened it. On start, the app's main player is paused so the two do not play at once.
     */
    @Override
    public void onPlaybackToggled(boolean playing) {
        if (!playing) {
            int start = waveView.getClipLeftMilliseconds();
            int end = waveView.getClipRightMilliseconds();
            audioEditor.setPlayStart(start);
            audioEditor.setPlayEnd(end);
        } else {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
        playButton.setSelected(playing);
        waveView.setSeek(true);
    }

    @Override
    public void onProgressChanged(int progress) {
        waveView.setProgress(progress);
    }

    /**
     * Preview playback is paused as soon as scrubbing begins.
     */
    @Override
    public void onScrubbingChanged(boolean start) {
        if (start) {
            audioEditor.pause();
        }
    }

    /**
     * Picks the play range containing the seek time. With a clip of 10000 to 20000, a seek to 5000
     * plays 0 to 10000, 15000 plays 10000 to 20000, and 25000 plays from 20000 with
     * Integer.MAX_VALUE as the end, so the track runs to its own end.
     */
    @Override
    public void onSeekRequested(int time) {
        int start = waveView.getClipLeftMilliseconds();
        int end = waveView.getClipRightMilliseconds();
        if (time < start) {
            audioEditor.setPlayStart(0);
            audioEditor.setPlayEnd(start);
        } else if (time < end) {
            audioEditor.setPlayStart(start);
            audioEditor.setPlayEnd(end);
        } else {
            audioEditor.setPlayStart(end);
            audioEditor.setPlayEnd(Integer.MAX_VALUE);
        }
        audioEditor.seekTo(time);
    }

    /**
     * Negative starts are clamped to 0. The length label shows the larger of the wave view's
     * minimum range and right minus start, so it never shows less than that minimum.
     */
    @Override
    public void onStartPositionChanged(int start) {
        if (start < 0) {
            start = 0;
        }
        startTimeEdit.setText(TimeEditText.formatTime(start));
        audioEditor.setPlayStart(start);
        int duration = waveView.getClipRightMilliseconds() - start;
        lengthText.setText(TimeEditText.formatTime(Math.max(waveView.getMinRangeTime(), duration)));
    }

    /**
     * Same as the start case, measured from the current clip left.
     */
    @Override
    public void onEndPositionChanged(int end) {
        if (end < 0) {
            end = 0;
        }
        endTimeEdit.setText(TimeEditText.formatTime(end));
        audioEditor.setPlayEnd(end);
        int duration = end - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.formatTime(Math.max(waveView.getMinRangeTime(), duration)));
    }

    /**
     * Also called from onConfigChanged to rebuild the views, so it must only create and wire
     * views. It pauses the app's main player on entry.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Saving is allowed only while the play button is enabled, that is after a
                // successful load and outside a running save; preview playback is paused first.
                if (R.id.menu_save == item.getItemId()) {
                    audioEditor.pause();
                    if (playButton.isEnabled()) {
                        SaveClipTask task = new SaveClipTask(waveView.getSoundFile());
                        trySaveClip(task);
                    }
                }
                return true;
            }
        });
        ToolbarUtil.applyStyle(toolbar);

        waveView = (SoundWaveView) findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endTimeEdit = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        infoText = (TextView) findViewById(R.id.audio_editor_info);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Previous and next respond to press-and-hold through FastForwardTouchListener rather than
        // single clicks, ending in onFastForward.
        previousButton.setOnTouchListener(new FastForwardTouchListener(this));
        nextButton.setOnTouchListener(new FastForwardTouchListener(this));

        int radius = DensityUtils.dp2px(this, 4.0f);
        int width = DensityUtils.dp2px(this, 1.5f);
        ViewUtils.setBackground(startLabel,
                DrawableUtils.createRoundedDrawable(radius, width, -1, 872415231));
        ViewUtils
                .setBackground(endLabel, DrawableUtils.createRoundedDrawable(radius, width, -1, 872415231));
        ImageViewCompat
                .setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat
                .setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);
        playButton.setImageDrawable(
                StateListUtils.createSelectorDrawable(this,
                        new int[] {R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));

        // Editing starts disabled and is enabled by LoadSoundTask on success.
        setEditingEnabled(false);
        // savedInstanceState is null only on first creation; onConfigChanged passes an empty
        // Bundle, so this step is not repeated on rotation.
        if (savedInstanceState == null) {
            ActivityLauncher.start(this, false);
        }
    }

    /**
     * Playback is paused here and in onStop; the player is released only in onDestroy.
     */
    @Override
    public void finish() {
        if (audioEditor != null) {
            audioEditor.pause();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (audioEditor != null) {
            audioEditor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (audioEditor != null) {
            audioEditor.pause();
        }
        super.onStop();
    }

    /**
     * Falls back to Music.getDefault() when no song was passed. If the player fails to prepare, or
     * the duration is still 0 after copying it from the player, no load task starts, an error
     * toast is shown and the controls stay disabled.
     */
    @Override
    protected void onInitData() {
        super.onInitData();
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (music == null) {
            music = Music.getDefault();
        }

        boolean loadResult = false;
        executor = Executors.newCachedThreadPool();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            audioEditor = new AudioEditorPlayer(music);
            audioEditor.setListener(this);
            loadResult = audioEditor.prepare();
            if (loadResult) {
                if (music.getDuration() == 0) {
                    music.setDuration(audioEditor.getDuration());
                }
                if (music.getDuration() != 0) {
                    new LoadSoundTask().executeOnExecutor(executor, music);
                } else {
                    loadResult = false;
                }
            }
        }

        if (!loadResult) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }

    }

    /**
     * The old widgets are held in locals before initView reassigns the fields, then their state is
     * copied onto the new widgets. Capturing them after initView would copy the new widgets onto
     * themselves.
     */
    @Override
    protected void onConfigChanged(boolean isLandscape) {
        super.onConfigChanged(isLandscape);
        SoundWaveView waveView = this.waveView;
        View playButton = this.playButton;
        TimeEditText startTimeEdit = this.startTimeEdit;
        TimeEditText endTimeEdit = this.endTimeEdit;
        TextView infoText = this.infoText;
        setContentView(createContentView());
        initView(rootView, new Bundle());
        // Calls only the base onInitData, so the player and decoded sound are kept rather than
        // recreated.
        super.onInitData();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        if (waveView != null) {
            this.startTimeEdit.setMinTime(startTimeEdit.getMinTime());
            this.startTimeEdit.setMaxTime(startTimeEdit.getMaxTime());
            this.endTimeEdit.setMinTime(endTimeEdit.getMinTime());
            this.endTimeEdit.setMaxTime(endTimeEdit.getMaxTime());
            this.infoText.setText(infoText.getText());
            // The old play button's enabled state tells whether editing was allowed before
            // rotation.
            setEditingEnabled(playButton.isEnabled());
            this.playButton.setSelected(playButton.isSelected());
            this.waveView.setEditorState(waveView);
            updateZoomButtons();
        }
    }

    /**
     * A typed start after the clip end is pulled back to the end. An empty or too-early end is set
     * to the clip start. For example, with a clip end of 30000 a typed start of 40000 becomes
     * 30000 and the field text is rewritten. The length label is then refreshed.
     */
    @Override
    public void onInputTimeChanged(TimeEditText timeEdit, String input, int time) {
        if (startTimeEdit == timeEdit) {
            if (time > waveView.getClipRightMilliseconds()) {
                time = waveView.getClipRightMilliseconds();
                timeEdit.setText(TimeEditText.formatTime(time));
            }
            waveView.setClipLeft(time, false);
            audioEditor.setPlayStart(time);
        } else if (endTimeEdit == timeEdit) {
            if (TextUtils.isEmpty(input)) {
                time = waveView.getClipLeftMilliseconds();
                timeEdit.setText(TimeEditText.formatTime(time));
            } else if (time < waveView.getClipLeftMilliseconds()) {
                time = waveView.getClipLeftMilliseconds();
                timeEdit.setText(TimeEditText.formatTime(time));
            }
            waveView.setClipRight(time);
            audioEditor.setPlayEnd(time);
        }
        int duration = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.formatTime(Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_editor_play:
                audioEditor.togglePlay();
                break;
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            // The plus and minus buttons move a bound by 10. Start is capped at the clip end and
            // floored at 0; end is capped at the total duration and floored at the clip start. The
            // callback then receives the value the wave view actually kept.
            case R.id.audio_editor_start_plus:
                int start = waveView.getClipLeftMilliseconds();
                start = Math.min(waveView.getClipRightMilliseconds(), start + 10);
                waveView.setClipLeft(start, false);
                onStartPositionChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                start = waveView.getClipLeftMilliseconds();
                start = Math.max(0, start - 10);
                waveView.setClipLeft(start, false);
                onStartPositionChanged(waveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                int end = waveView.getClipRightMilliseconds();
                end = Math.min(waveView.getDuration(), end + 10);
                waveView.setClipRight(end);
                onEndPositionChanged(waveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                end = waveView.getClipRightMilliseconds();
                end = Math.max(waveView.getClipLeftMilliseconds(), end - 10);
                waveView.setClipRight(end);
                onEndPositionChanged(waveView.getClipRightMilliseconds());
                break;
            // Sets the clip start to the current playing position, only while playing and only if
            // that position is before the clip end. Negative positions are ignored without a
            // message.
            case R.id.audio_editor_start:
                if (audioEditor.isPlaying()) {
                    start = audioEditor.getCurrentPosition();
                    if (start >= 0) {
                        boolean result = start < waveView.getClipRightMilliseconds();
                        if (result) {
                            waveView.setClipLeft(start, false);
                            audioEditor.setPlayStart(start);
                            // The play end is reset to the clip end along with the new start.
                            audioEditor.setPlayEnd(waveView.getClipRightMilliseconds());
                            startTimeEdit.setText(TimeEditText.formatTime(start));
                            lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            // Sets the clip end from the playing position if it is after the clip start; unlike
            // the start case, the play start is left unchanged.
            case R.id.audio_editor_end:
                if (audioEditor.isPlaying()) {
                    end = audioEditor.getCurrentPosition();
                    if (end >= 0) {
                        boolean result = end > waveView.getClipLeftMilliseconds();
                        if (result) {
                            waveView.setClipRight(end);
                            audioEditor.setPlayEnd(end);
                            endTimeEdit.setText(TimeEditText.formatTime(end));
                            lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Rewinds or fast-forwards the preview while it plays; otherwise a toast says nothing is
     * playing.
     */
    @Override
    public void onFastForward(View view) {
        if (view == previousButton) {
            if (audioEditor.isPlaying()) {
                audioEditor.rewind();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (view == nextButton) {
            if (audioEditor.isPlaying()) {
                audioEditor.fastForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

}
