/*
 * Shows a song's artwork full screen and lets the user save it to storage. A caller opens it
 * through startAlbumSave, which passes the artwork path and a shared-element transition. initView
 * then binds the views and calls loadImage, which holds that transition until Glide reports
 * success or failure through onImageLoaded. The state field links loading to saving: onClick reads
 * it to ignore or report taps while loading, after a failure or during a save. The save runs on a
 * background executor and resets the state when it ends.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import image.ActivityUtil;

import executor.ExecutorHolder;

import java.io.File;
import java.util.Arrays;

import media.music.musicplayer.R;

import player.control.MusicUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

import toast.ToastBuilder;
import toast.ToastManager;
import toast.ToastPosition;
import toast.ToastStyle;

import util.ActivityStackManager;
import util.DebugConfig;
import util.DensityUtils;
import util.ErrorUtil;
import util.ToastUtil;
import util.ViewUtil;


public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which startAlbumSave stores the artwork path and initView reads it
     * back.
     */
    private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    private ProgressBar progressBar;
    private ImageView imageView;
    private View saveButton;
    private View cancelButton;
    private String imageUrl;
    // 0: 加载中, 1: 加载失败, 2: 已加载, 3: 保存中
    private int state;
    /**
     * Set in initView when the URL ends in "gif", e.g. "cover.gif". It picks the Glide request in
     * loadImage and is passed to MusicUtil.saveImage.
     */
    private boolean isGif;

    /**
     * Both load listeners end here. It resumes the transition postponed in loadImage, hides the
     * spinner and enables saving even after a failure, so a tap then reaches the state 1 branch in
     * onClick and shows a message instead of saving.
     */
    private void onImageLoaded(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtil.setHidden(progressBar, true);
        state = !success ? 1 : 2;
        saveButton.setEnabled(true);
    }

    public static void startAlbumSave(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        // The transition name given here matches the one initView sets on imageView, which lets
        // the framework animate the clicked view into the full-screen image.
        intent.putExtra(KEY_IMAGE_URL, ActivityUtil.getArtworkPath(music));
        activity.startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, ActivityAlbumSave.class.getSimpleName()).toBundle());
    }

    /**
     * 加载专辑图片
     */
    private void loadImage() {
        // Paired with supportStartPostponedEnterTransition in onImageLoaded, so the enter
        // animation waits until Glide has put either the image or the error drawable in place.
        supportPostponeEnterTransition();
        // Disabled until a load result arrives, so the save button can't be tapped while state is
        // 0.
        saveButton.setEnabled(false);
        state = 0;
        ViewUtil.setHidden(progressBar, false);

        // GIF URLs use a separate request, so the ready callback receives a GifDrawable resource instead
        // of a Drawable.
        if (isGif) {
            Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target,
                                         boolean isFirstResource) {
                            onImageLoaded(false);
                            // Returning false leaves Glide to show the error drawable itself.
                            return false;
                        }

                        public boolean onResourceReady(GifDrawable resource, Object model, Target target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }

                        // The raw listener's Object callback forwards to the typed overload by
                        // casting. The cast matches this request because it was built with
                        // asGif().
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                         boolean isFirstResource) {
                            return onResourceReady((GifDrawable) resource, model, target, dataSource, isFirstResource);
                        }
                    })
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target,
                                         boolean isFirstResource) {
                            if (DebugConfig.DEBUG) {
                                Log.e("ActivityAlbumSave", "onLoadFailed :" + ErrorUtil.getErrorMessage(e));
                            }
                            onImageLoaded(false);
                            return false;
                        }

                        public boolean onResourceReady(Drawable drawable, Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                         boolean isFirstResource) {
                            // A plain load delivers a Drawable, so this cast matches the request
                            // built in this branch.
                            return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }
                    })
                    .into(imageView);
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
    }

    @Override
    public boolean applyTheme(ThemeSkin theme, Object tag, View view) {
        // Both buttons get the same pill background: a 50 dp corner radius, a 1.5 dp white border
        // and a black fill at 0x26 alpha, wrapped in a ripple. Returning true stops the base class
        // from styling them.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int m = DensityUtils.dp2px(this, 50);
            int borderWidth = DensityUtils.dp2px(this, 1.5f);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setStroke(borderWidth, 0xFFFFFFFF);
            shapeDrawable.setCornerRadius(m);
            shapeDrawable.setColor(0x26000000);
            // RoundRectShape takes eight radii, an x and y pair for each of the four corners.
            // Every entry is set to the same 50 dp so the ripple mask matches the visible shape.
            float[] dim = new float[8];
            Arrays.fill(dim, m);
            RoundRectShape roundRectShape = new RoundRectShape(dim, null, null);
            ShapeDrawable mask = new ShapeDrawable(roundRectShape);
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(0x1affffff), shapeDrawable, mask);
            view.setBackground(rippleDrawable);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The spinner and buttons are hidden before finishing so they are gone while the exit
        // animation plays. overridePendingTransition sets album_save_out as this screen's exit and
        // no enter animation for the screen below.
        ViewUtil.setHidden(progressBar, true);
        ViewUtil.setHidden(saveButton, true);
        ViewUtil.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.album_save_cancel) {
            onBackPressed();
        } else {
            // Every click other than cancel is treated as a save request. It is dropped while the
            // image is loading or while a save is already running.
            if (state == 0) {
                return;
            }
            if (state == 1) {
                ToastUtil.show(this, R.string.album_load_failed);
                return;
            }
            if (state == 3) {
                return;
            }
            // Marked before the task is queued, so a second tap in the meantime hits the state 3
            // check.
            state = 3;
            ExecutorHolder.getExecutor().execute(() -> {
                if (isDestroyed()) {
                    return;
                }
                File file = null;
                try {
                    // downloadOnly().submit().get() blocks until Glide returns the image as a
                    // local file, which is why this runs on the executor. Any exception leaves
                    // file null, and the failure prompt is shown.
                    file = Glide.with(ActivityAlbumSave.this)
                            .downloadOnly()
                            .load(imageUrl)
                            .submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application app = ActivityStackManager.getInstance().getApplication();
                // MusicUtil.saveImage returns the saved path, or null, which is also reported as a
                // failure.
                String path = file != null ? MusicUtil.saveImage(app, file, isGif) : null;
                String prompt = path != null ? getString(R.string.saved_to) + " " + path
                        : getString(R.string.album_load_failed);
                ToastManager.show(new ToastBuilder(ActivityAlbumSave.this).setText(prompt)
                        .setStyle(new ToastStyle().setBackgroundColor(0xff262626).setHorizontalPadding(DensityUtils.dp2px(this, 24)).setVerticalPadding(DensityUtils.dp2px(this, 6)))
                        .setPosition(new ToastPosition().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).setYOffset(DensityUtils.dp2px(this, 92))));
                // Reset to loaded after success and failure alike, so the user can try saving
                // again.
                state = 2;
            });
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra(KEY_IMAGE_URL);
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (DebugConfig.DEBUG) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, ActivityAlbumSave.class.getSimpleName());
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // Tapping the root view closes the screen, just as the cancel button does.
        rootView.setOnClickListener(v -> onBackPressed());
        // Runs last because loadImage uses saveButton, progressBar and imageView, which are found
        // above.
        loadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }
}
