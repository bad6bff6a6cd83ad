/*
 * Shows a remote image as a preview and lets the user pass the loaded bitmap to the hosting
 * ActivityArtworkSearch for saving. createContentView reads the URL from the arguments, shows the
 * spinner, disables the save button, records a start time and posts a 30-second auto-dismiss
 * before it starts the Glide load. The Glide listener keeps the bitmap and calls finishWithResult.
 * On the main thread that method cancels the auto-dismiss, then either enables saving or shows a
 * toast and closes. onDestroyView cancels the pending dismiss and clears the Glide request.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.ActivityArtworkSearch;

import app.dialog.menu.BaseDialog;

import image.PreviewImageTarget;

import image.ActivityUtil;

import java.util.Arrays;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DebugConfig;
import util.DensityUtils;
import util.DrawableUtils;
import util.ErrorUtil;
import util.MainThreadExecutor;
import util.ScreenUtils;

public class ArtworkDownloadDialog extends BaseDialog {

    private ImageView previewView;
    private TextView saveView;
    private String imageUrl;
    /**
     * Set only by the Glide success callback; while it is null, tapping save does nothing.
     */
    private Bitmap artwork;
    private ProgressBar progressView;
    /**
     * elapsedRealtime when the content was created; a failure uses it to keep the dialog up for at
     * least two seconds in total.
     */
    private long startTime;
    /**
     * A single Runnable instance, so the same object that is posted can later be removed with
     * removeCallbacks.
     */
    private final Runnable dismissTask = this::dismiss;

    public static ArtworkDownloadDialog newInstance(String imageUrl) {
        ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void saveArtwork() {
        if (artwork != null) {
            // The dialog closes first, then the bitmap goes to the activity, which must be an
            // ActivityArtworkSearch or the cast throws.
            this.dismiss();
            ((ActivityArtworkSearch) activity).saveArtwork(artwork);
        }
    }

    private void loadPreview(String imageUrl) {
        if (ActivityUtil.isActive(activity)) {
            // Width is limited to the screen width; Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so
            // the height is not constrained.
            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().load(imageUrl).override(ScreenUtils.getScreenWidth(activity), Integer.MIN_VALUE);
            request.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean firstResource) {
                    if (DebugConfig.DEBUG) {
                        Log.e("DialogArtworkDownload", "loadPreviewImage Failed:" + ErrorUtil.getErrorMessage(exception));
                    }
                    finishWithResult(false);
                    // Returning false lets Glide go on to deliver the failure to the
                    // PreviewImageTarget as well.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean firstResource) {
                    artwork = resource;
                    // A null bitmap counts as a failure, so save stays disabled.
                    finishWithResult(resource != null);
                    return false;
                }
            }).into(new PreviewImageTarget(previewView));
        } else {
            this.dismiss();
        }
    }

    private void finishWithResult(boolean success) {
        long delayTime;
        if (!success) {
            // Failures are held until two seconds have passed since creation, e.g. a failure after
            // 500 ms waits 1500 ms, and one after 3000 ms gives max(0, -1000) = 0.
            delayTime = Math.max(0, 2000L - (SystemClock.elapsedRealtime() - startTime));
        } else {
            delayTime = 0;
        }
        MainThreadExecutor.getInstance().runOnMainThread(() -> {
            // Cancelling the 30-second timeout keeps it from closing a preview that loaded, or
            // from running a second dismiss after a failure.
            saveView.removeCallbacks(dismissTask);
            if (success) {
                progressView.setVisibility(View.GONE);
                saveView.setEnabled(true);
            } else {
                ((ActivityArtworkSearch) activity).showToast();
                dismiss();
            }
        }, delayTime);
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values are four (x, y) corner pairs starting at top-left, so filling indices 0–3
        // rounds only the two top corners by 16dp.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtils.dpToPx(activity, 16));
        return radii;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without arguments imageUrl stays null, no load starts, and only the 30-second timeout
        // closes the dialog.
        if (getArguments() != null) {
            this.imageUrl = getArguments().getString("imageUrl");
        }
        View view = layoutInflater.inflate(R.layout.dialog_artwork_download, null);
        previewView = view.findViewById(R.id.artwork_preview);
        saveView = view.findViewById(R.id.artwork_save);
        progressView = view.findViewById(R.id.artwork_progress);
        progressView.setVisibility(View.VISIBLE);
        saveView.setEnabled(false);
        saveView.setOnClickListener(view1 -> saveArtwork());
        startTime = SystemClock.elapsedRealtime();
        saveView.postDelayed(dismissTask, 30000);
        if (imageUrl != null) {
            loadPreview(imageUrl);
        }
        return view;
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object attr, View view) {
        if ("previewImage".equals(attr)) {
            // The preview gets an 8dp rounded backdrop whose low-alpha colour depends on
            // skin.isLightBackground().
            view.setBackground(DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(view.getContext(), 8), skin.isLightBackground() ? 0x0d000000 : 0x0dffffff));
            return true;
        }
        if ("progressBar".equals(attr)) {
            Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
            if (drawable != null) {
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(skin.getAccentColor()));
            }
            return true;
        }
        if ("saveButton".equals(attr)) {
            // 24 * 2 gives a 48dp corner radius.
            int corner = DensityUtils.dpToPx(activity, 24 * 2);
            view.setBackground(DrawableUtils.createRoundRectDrawable(skin.getAccentColor(), 0x33ffffff, corner));
            return true;
        }
        return super.applyTheme(skin, attr, view);
    }

    @Override
    public void onDestroyView() {
        // Removing the timeout stops dismiss from running on a destroyed view, and clearing
        // previewView cancels any Glide load still in progress.
        saveView.removeCallbacks(dismissTask);
        Glide.with(activity).clear(previewView);
        super.onDestroyView();
    }
}
