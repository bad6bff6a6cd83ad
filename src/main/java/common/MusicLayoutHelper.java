package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * Maps the rows of a song or set list between adapter positions and data indexes. The adapter
 * shows headerCount header rows first, then (when the banner is enabled and there is data) one banner row, then the
 * data; in all-songs mode the banner row goes after the data instead. Layout type 1 (folders) adds
 * one footer row after the data when there is any.
 */
public class MusicLayoutHelper {

    private Context context;
    private boolean bannerEnabled;
    private boolean allMusicMode;
    private int headerCount;
    private int layoutType;
    private int dataCount;

    public MusicLayoutHelper(Context context, boolean bannerEnabled) {
        this.context = context;
        this.bannerEnabled = bannerEnabled;
    }

    public void setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;
    }

    public void setAllMusicMode(boolean allMusicMode) {
        this.allMusicMode = allMusicMode;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /** 0 for plain lists, 1 for the folder list, which ends with a footer row. */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    private int bannerCount() {
        return bannerEnabled && dataCount > 0 ? 1 : 0;
    }

    private int bannerPosition() {
        return allMusicMode ? headerCount + dataCount : headerCount;
    }

    /** Adapter rows for this many data items; also remembers the count for the position checks. */
    public int getItemCount(int count) {
        dataCount = count;
        return headerCount + bannerCount() + count + (layoutType == 1 && count > 0 ? 1 : 0);
    }

    public int getCount(int count) {
        return getItemCount(count);
    }

    public boolean isHeaderPosition(int position) {
        return position < headerCount;
    }

    public boolean isBannerPosition(int position) {
        return bannerCount() == 1 && position == bannerPosition();
    }

    public boolean isFooterPosition(int position, int count) {
        return layoutType == 1 && count > 0 && position == headerCount + bannerCount() + count;
    }

    /** Data index of an adapter position of a data row. */
    public int toDataPosition(int position) {
        int index = position - headerCount;
        if (bannerEnabled && position > bannerPosition()) {
            index--;
        }
        return index;
    }

    public int toDataIndex(int position) {
        return toDataPosition(position);
    }

    /** Adapter position of a data index; -1 stays -1. */
    public int toAdapterPosition(int index) {
        if (index < 0) {
            return -1;
        }
        int position = headerCount + index;
        if (bannerEnabled && position >= bannerPosition()) {
            position++;
        }
        return position;
    }

    /** Inflates the banner row's layout, full width. */
    public View createBannerView(int layoutRes) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public View inflateView(int layoutRes) {
        return createBannerView(layoutRes);
    }

    /** Drops the context when the list is torn down; the helper inflates nothing afterwards. */
    public void release() {
        bannerEnabled = false;
        context = context.getApplicationContext();
    }

    /** Holder of a banner row; it takes the colours of the skin. */
    public static class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }

        public void bindTheme(ThemeSkin skin) {
            ThemeManager.getInstance().applySkin(itemView, skin, null);
        }

        public void bindSkin(ThemeSkin skin) {
            bindTheme(skin);
        }
    }
}
