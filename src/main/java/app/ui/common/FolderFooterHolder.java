/*
 * A RecyclerView footer row with a scan button that opens ScanMusicActivity and styles its parts
 * from the current ThemeSkin. bindSkin passes the holder to ThemeManager as the listener, and
 * applyTheme then picks a style by each view's tag.
 */
package app.ui.common;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ScanMusicActivity;

import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements ThemeListener, View.OnClickListener {

    public FolderFooterHolder(View itemView) {
        super(itemView);
        // The holder is the click handler for the scan button alone, not for the whole row.
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Each matched tag returns true. Any other tag returns false and is left unstyled here.
        if ("folderFootDes".equals(tag)) {
            ((TextView) view).setTextColor(skin.isDark() ? 0x66000000 : 0x80ffffff);
            return true;
        } else if ("folderFootScanBg".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundBackground(skin.isDark() ? 0x0d000000 : 0x1affffff,
                    skin.isDark() ? 0x0d000000 : 0x26ffffff, DensityUtils.dpToPx(view.getContext(), 100.0F)));
            return true;
        } else if ("folderFootScanIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTextColor()));
            return true;
        } else if ("folderFootScanText".equals(tag)) {
            ((TextView) view).setTextColor(skin.getTextColor());
            return true;
        }
        return false;
    }

    public void bindSkin(ThemeSkin skin) {
        ThemeManager.getInstance().applySkin(itemView, skin, this);
    }

    @Override
    public void onClick(View v) {
        // The row's context is cast to Activity, so the footer must be inflated with an Activity
        // context or this cast throws.
        ScanMusicActivity.open((Activity) v.getContext(), true);
    }
}
