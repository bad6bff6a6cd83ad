package app.theme;

import settings.SettingsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import app.cache.UrlFileCache;

import theme.ThemeSkin;
import util.ActivityStackManager;

/**
 * A picture skin: a background picture (bundled asset, local file or remote URL) blurred by
 * {@code blur} and covered by {@code tintColor}, with a theme colour. A theme without a picture is
 * a plain white (light) skin.
 */
public class Theme extends ThemeSkin {
    public static final String DEFAULT_PICTURE = "skin/res/bg_001.webp";

    private int type = 2;
    private String picturePath;
    private String url;
    private Uri uri;
    private int defaultColor;
    private int blur;
    private int tintColor = 0x33000000;
    private Bitmap bitmap;

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getBackgroundPath() {
        return getPicturePath();
    }

    public void setBackgroundPath(String path) {
        setPicturePath(path);
    }

    public String getBgPath() {
        return getPicturePath();
    }

    public void setBgPath(String path) {
        setPicturePath(path);
    }

    public String getPath() {
        return getPicturePath();
    }

    /** A remote picture: the URL is also the picture path, read through the URL file cache. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.picturePath = url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** 1: a picture the user chose (absolute file path), 2: a remote picture, 0: bundled. */
    public int getPictureType() {
        if (picturePath == null) {
            return 0;
        }
        if (picturePath.startsWith("/")) {
            return 1;
        }
        return picturePath.startsWith("http") ? 2 : 0;
    }

    public void setColor(int color) {
        setThemeColor(color);
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setBaseColor(int color) {
        setDefaultColor(color);
    }

    /** 1 when the theme colour was picked by the user rather than taken from the theme. */
    public int getColorMode() {
        return getThemeColor() != defaultColor ? 1 : 0;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public int getMaskColor() {
        return getTintColor();
    }

    public void setMaskColor(int color) {
        setTintColor(color);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** What a list shows for this theme: a bundled drawable id, or the picture's URL or path. */
    public Object getThumb() {
        int res = CustomColorThemeFactory.getBgResId(picturePath);
        if (res != 0) {
            return res;
        }
        return url != null ? url : picturePath;
    }

    public Object getPreview() {
        return getThumb();
    }

    public boolean isHighlighted() {
        return isStatusBarLight();
    }

    /** Built-in skins without a picture of their own (night, plain white) have nothing to edit. */
    public boolean isDefault() {
        return isNightMode() || TextUtils.isEmpty(picturePath);
    }

    /** Loads the blurred picture; false when a picture is set but cannot be read. */
    public boolean prepare(Context context) {
        if (TextUtils.isEmpty(picturePath)) {
            return true;
        }
        bitmap = BitmapUtils.loadBitmap(context, this, blur);
        return bitmap != null;
    }

    /**
     * Fetches a remote picture into the URL file cache (once) and loads it. Runs off the UI
     * thread; false when the download or the decoding fails.
     */
    public boolean download(Context context) {
        if (getPictureType() == 2) {
            File file = new File(UrlFileCache.getFilePath(picturePath));
            if (!file.exists()) {
                File temp = new File(file.getPath() + ".tmp");
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(SettingsManager.getInstance().resolveUrl(picturePath)).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (!temp.renameTo(file)) {
                        return false;
                    }
                } catch (IOException e) {
                    temp.delete();
                    return false;
                }
            }
        }
        return prepare(context);
    }

    /** Ready to apply without a download: built in, local, or already in the URL file cache. */
    public boolean isReady() {
        return getPictureType() != 2 || new File(UrlFileCache.getFilePath(picturePath)).exists();
    }

    /** The blurred, tinted picture, for views that show the skin behind them. */
    public Drawable getBlurBackground() {
        return createBackgroundDrawable();
    }

    public boolean loadBitmap(Context context) {
        return prepare(context);
    }

    /** A copy of the given type (99 gives the night theme); the loaded picture goes along if asked. */
    public Theme copy(int type, boolean withBitmap) {
        Theme theme = type == 99 ? new NightColorTheme() : new Theme();
        theme.type = type;
        theme.picturePath = picturePath;
        theme.url = url;
        theme.uri = uri;
        theme.defaultColor = defaultColor;
        theme.blur = blur;
        theme.tintColor = tintColor;
        theme.setThemeColor(getThemeColor());
        if (withBitmap) {
            theme.bitmap = bitmap;
        }
        return theme;
    }

    public Theme copyWithType(int type, boolean withBitmap) {
        return copy(type, withBitmap);
    }

    public Theme createCopy(int type, boolean withBitmap) {
        return copy(type, withBitmap);
    }

    @Override
    public boolean isStatusBarLight() {
        return TextUtils.isEmpty(picturePath);
    }

    @Override
    public boolean isSolidColor() {
        return TextUtils.isEmpty(picturePath);
    }

    @Override
    public boolean isCustomBackground() {
        return getPictureType() == 1;
    }

    @Override
    public int getOverlayColor() {
        return isStatusBarLight() ? super.getOverlayColor() : tintColor;
    }

    @Override
    public Drawable createBackgroundDrawable() {
        if (bitmap == null) {
            return new ColorDrawable(getBackgroundColor());
        }
        Context context = ActivityStackManager.getInstance().getContext();
        return new LayerDrawable(new Drawable[]{
                new BitmapDrawable(context.getResources(), bitmap), new ColorDrawable(tintColor)});
    }

    @Override
    public Drawable createTitleDrawable() {
        if (isStatusBarLight()) {
            return new LineDrawable(1f, getDividerColor());
        }
        return new ColorDrawable(tintColor);
    }

    @Override
    public Drawable createToolbarDrawable() {
        return isStatusBarLight() ? new ColorDrawable(getBackgroundColor()) : new ColorDrawable(tintColor);
    }

    @Override
    public Drawable createPanelDrawable() {
        return new ColorDrawable(isStatusBarLight() ? 0x0d000000 : 0x1affffff);
    }

    @Override
    public boolean isSupported(Context context) {
        return bitmap != null || prepare(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Theme)) {
            return false;
        }
        Theme theme = (Theme) o;
        return getType() == theme.getType() && getThemeColor() == theme.getThemeColor()
                && Objects.equals(picturePath, theme.picturePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getThemeColor(), picturePath);
    }

    @Override
    public String toString() {
        return "Theme{type=" + getType() + ", picturePath=" + picturePath + ", themeColor="
                + Integer.toHexString(getThemeColor()) + ", blur=" + blur + ", tintColor="
                + Integer.toHexString(tintColor) + "}";
    }
}
