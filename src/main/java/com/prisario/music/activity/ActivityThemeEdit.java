/*
 * Lets the user edit a copy of a non-default theme's background picture, blur and dark mask, with
 * live previews, and save the result as a custom theme. start hands the source theme over through
 * TempStore, and initData picks it up or falls back to the current theme. initData then makes the
 * editable copy and keeps both themes in a StateHolder, so they are reused when the activity is
 * recreated. Seek bars and the pick-and-crop flow change editTheme, and background reloads go
 * through executeTask with a timestamp so onPostExecute can drop stale bitmaps. saveTheme
 * registers the edited theme with the theme factory before applying it.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import app.dialog.menu.MusicBaseFragment;

import app.fragment.BottomControlFragment;
import app.fragment.MainFragment;

import app.theme.BitmapUtils;
import app.theme.CustomColorThemeFactory;
import app.theme.Theme;

import util.DebugConfig;
import util.DensityUtils;
import util.EditableUtil;
import util.DrawableUtils;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.TempStore;

import state.StateHolder;
import state.StateHolderFactory;

import image.ActivityUtil;

import task.TaskArgs;

import player.control.MusicUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

import data.BackgroundExecutor;

public class ActivityThemeEdit extends BaseActivity {
    /**
     * The theme being edited; saveTheme compares against it and restoreDefaults copies values back
     * from it.
     */
    private Theme sourceTheme;
    /**
     * Working copy that every control writes into and that both previews are drawn from.
     */
    private Theme editTheme;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    private MaskImageView skinImageView;
    private MaskImageView previewImageView;

    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    /**
     * Timestamp of the newest background request whose result was applied; it starts at 0, so the
     * first result always passes the check in onPostExecute.
     */
    private long lastBitmapTime;

    /**
     * Default themes are rejected without opening the screen. The theme travels through TempStore
     * under "SourceTheme" instead of the Intent, and initData reads it back from there.
     */
    public static void start(Context context, Theme theme) {
        if (theme.isDefault()) return;
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        TempStore.put("SourceTheme", theme);
        context.startActivity(intent);
    }

    /**
     * Calls TempStore.get with the flag set for both keys and ignores the results; it is called
     * from finish and from onDestroy.
     */
    private void clearTempThemes() {
        TempStore.get("SourceTheme", true);
        TempStore.get("EditTheme", true);
    }

    /**
     * Packs timestamp, background path and blur into slots 0, 1 and 2. doInBackground reads slots
     * 1 and 2 and onPostExecute reads slot 0, so this order must stay in step with both.
     */
    private void loadPreviewBitmap() {
        executeTask(TaskArgs.of(System.currentTimeMillis(), editTheme.getBgPath(), editTheme.getBlur()));
    }

    /**
     * Background and mask are reset separately, and each part only moves its seek bar and triggers
     * a redraw when its value differs from the default.
     */
    private void restoreDefaults() {
        if (editTheme.getBlur() != 0 || !EditableUtil.isEqual(editTheme.getBgPath(), sourceTheme.getBgPath())) {
            // Blur goes to 0, while the picture, bitmap and uri come back from sourceTheme, so the
            // reload below starts from the source image.
            editTheme.setBlur(0);
            editTheme.setBgPath(sourceTheme.getBgPath());
            editTheme.setBitmap(sourceTheme.getBitmap());
            editTheme.setUri(sourceTheme.getUri());
            // With blur now 0 the ratio is 0, so the blur bar moves to 0 whatever its max.
            float progress = (float) editTheme.getBlur() / blurSeekBar.getMax();
            blurSeekBar.setProgress((int) (blurSeekBar.getMax() * progress));
            loadPreviewBitmap();
        }
        if (editTheme.getMaskColor() != 0x33000000) {
            editTheme.setMaskColor(0x33000000);
            // The default mask alpha is 0x33, which is 51, so the bar on the 0–255 scale moves to
            // 51.
            float progress = (float) Color.alpha(editTheme.getMaskColor()) / alphaSeekBar.getMax();
            alphaSeekBar.setProgress((int) (alphaSeekBar.getMax() * progress));
            updateMaskColor();
        }
    }

    private void saveTheme() {
        if (DebugConfig.DEBUG) {
            Log.e("ActivityThemeEdit", "doSaveOperation :");
        }
        // Nothing changed, so the screen is left without showing the loading indicator or saving.
        if (EditableUtil.isEqual(sourceTheme, editTheme) && sourceTheme.getBlur() == editTheme.getBlur() && sourceTheme.getMaskColor() == editTheme.getMaskColor()) {
            onBackPressed();
            return;
        }
        showLoading(true);
        // The bitmap is loaded off the main thread with the application context, and only then is
        // the theme registered.
        Application application = this.getApplication();
        BackgroundExecutor.execute(() -> {
            editTheme.loadBitmap(application);
            ((CustomColorThemeFactory) ThemeManager.getInstance().getThemeFactory()).addCustomTheme(sourceTheme, editTheme);
            // Leaving the screen and applying the theme happen back on the UI thread, after
            // loading and registering have finished.
            runOnUiThread(() -> {
                onBackPressed();
                ThemeManager.getInstance().setCurrentTheme(editTheme);
            });
        });
    }

    private void updateMaskColor() {
        skinImageView.setMaskColor(editTheme.getMaskColor());
        previewImageView.setMaskColor(editTheme.getMaskColor());
    }

    private void updatePreviewImages() {
        skinImageView.setImageBitmap(editTheme.getBitmap());
        previewImageView.setImageBitmap(editTheme.getBitmap());
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Slot 0 holds sourceTheme and slot 1 holds editTheme; when the holder already has them,
        // the TempStore lookup and the copy step are skipped.
        StateHolder holder = StateHolderFactory.of(this, StateHolder.class);
        sourceTheme = (Theme) holder.get(0);
        editTheme = (Theme) holder.get(1);

        if (sourceTheme == null) {
            sourceTheme = (Theme) TempStore.get("SourceTheme", true);
            if (sourceTheme == null) {
                // Used when TempStore holds no source theme, for example when the screen was
                // opened without start.
                sourceTheme = (Theme) ThemeManager.getInstance().getCurrentTheme();
            }
            holder.set(0, sourceTheme);
        }

        if (editTheme == null) {
            // When the source already has a bitmap, the copy shares it. Otherwise the copy loads
            // one synchronously and the source is given that same bitmap, so both themes point at
            // one image.
            editTheme = sourceTheme.copy(2, false);
            if (sourceTheme.getBitmap() != null) {
                editTheme.setBitmap(sourceTheme.getBitmap());
            } else {
                editTheme.loadBitmap(this);
                sourceTheme.setBitmap(editTheme.getBitmap());
            }
            holder.set(1, editTheme);
        }

        return super.initData(savedInstanceState);
    }

    @Override
    protected Bitmap doInBackground(Object data) {
        TaskArgs args = (TaskArgs) data;
        // Slot 1 is the background path and slot 2 the blur value, both as built by
        // loadPreviewBitmap.
        return BitmapUtils.loadBitmap(this, (String) args.get(1), (Integer) args.get(2));
    }

    @Override
    protected void onPostExecute(Object argObj, Object dataObj) {
        // Example: requests are sent at 100 and 105 ms and the 105 result arrives first.
        // lastBitmapTime becomes 105, and the 100 result that arrives later is dropped. A result
        // with an equal time still passes.
        long time = (Long) ((TaskArgs) argObj).get(0);
        // Ignore results of requests older than the last applied one
        if (lastBitmapTime > time) return;
        lastBitmapTime = time;
        Bitmap bitmap = (Bitmap) dataObj;
        // A null bitmap still advances lastBitmapTime but leaves the previews as they were.
        if (bitmap != null) {
            editTheme.setBitmap(bitmap);
            updatePreviewImages();
        }
    }

    @Override
    protected int getLayoutId() {
        return media.music.musicplayer.R.layout.activity_theme_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(view.findViewById(media.music.musicplayer.R.id.status_bar_space));

        floatButton = findViewById(media.music.musicplayer.R.id.main_float_button);
        // Both start hidden; updateFloatingViews later hands them to the embedded fragments.
        floatButton.setFloatingShown(false);
        locationView = findViewById(media.music.musicplayer.R.id.recyclerview_location);
        locationView.setAllowShown(false);
        skinImageView = view.findViewById(media.music.musicplayer.R.id.skin_image_view);
        previewImageView = view.findViewById(media.music.musicplayer.R.id.preview_image_view);

        ScaleRelativeLayout relativeLayout = view.findViewById(media.music.musicplayer.R.id.scale_relative_layout);
        relativeLayout.setInterceptTouchEvent(true);

        alphaSeekBar = view.findViewById(media.music.musicplayer.R.id.image_edit_alpha);
        blurSeekBar = view.findViewById(media.music.musicplayer.R.id.image_edit_blur);
        // The alpha bar covers the full 0–255 alpha range and the blur bar covers 0–50. Each
        // starts from editTheme: a mask of 0x33000000 gives alpha progress 51, and blur 10 gives
        // progress 10.
        alphaSeekBar.setMax(255);
        float progress = (float) Color.alpha(editTheme.getMaskColor()) / alphaSeekBar.getMax();
        alphaSeekBar.setProgressInner((int) (alphaSeekBar.getMax() * progress));
        blurSeekBar.setMax(50);
        progress = (float) editTheme.getBlur() / blurSeekBar.getMax();
        blurSeekBar.setProgressInner((int) (blurSeekBar.getMax() * progress));

        view.findViewById(media.music.musicplayer.R.id.image_edit_change_picture).setOnClickListener(v -> {
            if (PermissionUtil.checkPermission()) {
                // Request code 1 is answered in onActivityResult, which then starts cropping with
                // request code 2.
                MusicUtil.chooseImage(this, 1);
            }
        });
        view.findViewById(media.music.musicplayer.R.id.crop_image_close).setOnClickListener(v -> finish());
        view.findViewById(media.music.musicplayer.R.id.crop_image_save).setOnClickListener(v -> saveTheme());
        view.findViewById(media.music.musicplayer.R.id.crop_image_restore).setOnClickListener(v -> restoreDefaults());

        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Only done on first creation; after recreation the fragment manager already holds these
        // fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(media.music.musicplayer.R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(media.music.musicplayer.R.id.main_bottom_control_container, BottomControlFragment.newInstance(),
                            BottomControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Acts only when fromUser is true. Alpha changes recolour the mask at once, while each blur
     * change starts a new background load, and onPostExecute drops any load that returns out of
     * order.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (seekBar == alphaSeekBar) {
                    // The mask is black, with the bar value as its alpha; for example, progress
                    // 128 gives 0x80000000.
                    editTheme.setMaskColor(Color.argb(progress, 0, 0, 0));
                    updateMaskColor();
                } else if (seekBar == blurSeekBar) {
                    editTheme.setBlur(progress);
                    loadPreviewBitmap();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Returning true marks the view as styled here; other tags fall through to the base
        // handling.
        if ("seekBar".equals(tag)) {
            int cornerRadius = DensityUtils.dp2px(this, 8.0F);
            // The track uses a fixed background colour and the skin colour for progress, with 8 dp
            // corners.
            Drawable drawable = DrawableUtils.createProgressDrawable(452984831, skin.getColor(), cornerRadius);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(drawable);
            seekBar.setThumbColor(skin.getColor());
            return true;
        } else if ("colorSelectView".equals(tag)) {
            ColorSelectView colorSelectView = (ColorSelectView) view;
            colorSelectView.setColor(skin.getColor());
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void finish() {
        clearTempThemes();
        super.finish();
    }

    @Override
    public void updateFloatingViews() {
        // rootView is null until the layout exists, so nothing is bound before then.
        if (rootView != null) {
            // Posted to the view's queue, so the fragment lookups run later on the main thread
            // instead of inside this call.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Each container's fragment must be a MusicBaseFragment for this cast to
                    // succeed. When a container is empty, the button is unbound and the index is
                    // hidden instead.
                    MusicBaseFragment fragment = (MusicBaseFragment) getSupportFragmentManager()
                            .findFragmentById(media.music.musicplayer.R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.resetFloatingViews(floatButton, locationView);
                    } else {
                        floatButton.bindViews(null, null);
                        locationView.setAllowShown(false);
                    }
                    // The bottom container is handled second, so its reset is the last one applied
                    // to the shared views.
                    fragment = (MusicBaseFragment) getSupportFragmentManager()
                            .findFragmentById(media.music.musicplayer.R.id.main_bottom_control_container);
                    if (fragment != null) {
                        fragment.resetFloatingViews(floatButton, locationView);
                    } else {
                        floatButton.bindViews(null, null);
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin theme) {
        // The incoming skin is ignored, and the screen is always skinned with editTheme so the
        // controls match the theme being edited. Nothing happens after destroy or while editTheme
        // is unset.
        if (!destroyed && editTheme != null) {
            super.applyThemeSkin(editTheme);
            updatePreviewImages();
            updateMaskColor();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    runOnUiThread(() -> {
                        int screenWidth = ScreenUtils.getScreenWidth(this);
                        int screenHeight = ScreenUtils.getScreenHeight(this);
                        // The picked image is cropped into a temp file at the screen's aspect
                        // ratio, capped at the screen size; request code 2 brings the result back
                        // here.
                        ImageCropper.CropOptions cropOptions = new ImageCropper.CropOptions();
                        cropOptions.setMaxSize(screenHeight);
                        ImageCropper.of(data.getData(), Uri.fromFile(ActivityUtil.getTempFile()))
                                .withAspectRatio(screenWidth, screenHeight)
                                .withMaxResultSize(screenWidth, screenHeight)
                                .withOptions(cropOptions)
                                .start(this, 2);
                    });
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = ImageCropper.getOutput(data);
                    String path = uri != null ? uri.getPath() : null;
                    if (path != null) {
                        editTheme.setBgPath(path);
                        // Clearing the uri leaves the cropped file path as the background source.
                        editTheme.setUri(null);
                        loadPreviewBitmap();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the temp entries again here as well as in finish.
        clearTempThemes();
        super.onDestroy();
    }
}
