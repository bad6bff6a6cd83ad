/*
 * Shows a grid of theme previews with download progress and a check on the selected theme. Tapping
 * a theme whose progress state is 0 starts its download. Tapping a theme in state 3 that is not
 * checked, with permission, copies the selected theme, points the copy at the tapped URL and
 * downloads it on a background executor. On success the copy is applied through ThemeManager and a
 * fresh copy becomes the selection. Selection changes refresh the checks through the "updateState"
 * payload, starting at position 1.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;
import com.prisario.base.activity.BActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import artwork.AlbumArtLoader;
import image.ActivityUtil;
import theme.ThemeManager;
import util.ActivityStackManager;
import util.DensityUtils;
import util.EditableUtil;
import util.ListUtils;
import util.PermissionUtil;
import util.ToastUtil;
import util.ViewUtils;
import executor.ExecutorHolder;
import download.ThemeDownloader;

import media.music.musicplayer.R;

public class SkinAdapter extends RecyclerView.Adapter {
    private List themes;
    private BActivity activity;
    private Theme selectedTheme;

    public SkinAdapter(BActivity activity) {
        this.activity = activity;
    }

    private void applyTheme(Theme theme) {
        // The copy is built from the current selection and takes the tapped theme's URL, so
        // selectedTheme must be set before any apply.
        Theme copy = selectedTheme.createCopy(2, false);
        copy.setUrl(theme.getUrl());
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, and the download result chooses between applying and
                // showing a failure toast.
                boolean downloadResult = copy.download(ActivityStackManager.getInstance().getTopActivity());
                if (downloadResult) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Applying the theme and updating the selection happen on the UI
                            // thread, since both touch views.
                            ThemeManager.getInstance().setTheme(copy);
                            // The adapter keeps its own copy instead of the instance handed to
                            // ThemeManager.
                            Theme newTheme = copy.createCopy(2, false);
                            setSelectedTheme(newTheme);
                        }
                    });
                } else {
                    ToastUtil.showToast(activity, R.string.failed);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(themes);
    }

    public Theme getSelectedTheme() {
        return selectedTheme;
    }

    public void setThemes(List themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(Theme theme) {
        // Compared by reference, so setting the same instance again does nothing.
        if (this.selectedTheme != theme) {
            this.selectedTheme = theme;
            int count = getItemCount();
            if (count > 1) {
                // Position 0 is left out of the refresh: with 5 themes, rows 1 to 4 are notified.
                notifyItemRangeChanged(1, count - 1, "updateState");
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SkinHolder) holder).bindTheme((Theme) themes.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Empty payloads mean a full bind; any payload only updates the check.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((SkinHolder) holder).updateCheck();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        return new SkinHolder(inflater.inflate(R.layout.dialog_skin_item, parent, false));
    }

    private class SkinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView check;
        private final ImageView image;
        private DownloadProgressView progress;
        private Theme theme;

        public SkinHolder(View view) {
            super(view);
            image = view.findViewById(R.id.theme_image);
            check = view.findViewById(R.id.theme_check);
            progress = view.findViewById(R.id.theme_progress);
            this.image.setOnClickListener(this);
        }

        void bindTheme(Theme theme) {
            this.theme = theme;
            GradientDrawable drawable = new GradientDrawable();
            // Highlighted themes get a translucent black backing behind the check; others get a
            // transparent one.
            drawable.setColor(theme.isHighlighted() ? 0x1a000000 : 0);
            drawable.setCornerRadius(DensityUtils.dp2px(activity, 4));
            check.setBackground(drawable);
            ViewUtils.setVisible(check, EditableUtil.isSame(theme, selectedTheme));
            Object preview = theme.getPreview();
            // A Drawable preview is set directly, an Integer is used as a resource id, and
            // anything else is loaded by its string as a URL.
            if (preview instanceof Drawable) {
                ActivityUtil.setBackground(image, (Drawable) preview);
            } else if (preview instanceof Integer) {
                ActivityUtil.setBackgroundResource(image, (Integer) preview);
            } else {
                AlbumArtLoader.loadUrl(image, preview.toString(), R.drawable.default_pic_v);
            }
            progress.bind(theme);
        }

        public void updateCheck() {
            ViewUtils.setVisible(check, EditableUtil.isSame(theme, selectedTheme));
        }

        @Override
        public void onClick(View v) {
            // In state 0 the tap only sets state 1 and starts the download, then returns without
            // applying.
            if (progress.getState() == 0) {
                progress.setState(1);
                ThemeDownloader.download(theme.getUrl(), null);
                return;
            }
            boolean loaded = progress.getState() == 3;
            // The visible check stands for "already selected", so tapping the current theme does
            // nothing.
            boolean selected = check.getVisibility() == View.VISIBLE;
            if (PermissionUtil.hasPermission() && loaded && !selected) {
                applyTheme(theme);
            }
        }
    }
}
