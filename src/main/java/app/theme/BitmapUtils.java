/*
 * Loads a screen-sized bitmap for a theme background and blurs it. loadBitmap shrinks the target
 * size by the blur amount and picks a file or assets source from the form of the path. It then
 * attaches a BlurTransformation whose radius is that same amount. When the image loader applies
 * it, transform tries RenderScript first and falls back to StackBlur.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;
import android.util.Log;

import app.blur.RenderScriptBlur;
import app.blur.StackBlur;
import app.cache.UrlFileCache;
import app.image.ImageLoader;
import app.image.ImageOptions;
import app.image.transform.BaseTransformation;
import util.ActivityStackManager;
import util.DebugConfig;
import util.ScreenUtils;

public abstract class BitmapUtils {

    public static class BlurTransformation extends BaseTransformation {
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source, ImageOptions builder) {
            // The base transformation runs first. A missing or recycled result yields null, and a
            // radius of zero or below returns the bitmap unblurred.
            Bitmap bitmap = super.transform(source, builder);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            if (radius <= 0) {
                return bitmap;
            }

            // Bitmaps that report no config are blurred as ARGB_8888 on the software path.
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap result = null;
            // RenderScript only handles radii below 25; larger ones fall back to the software blur
            if (radius < 25) {
                try {
                    result = RenderScriptBlur.blur(ActivityStackManager.getInstance().getContext(), bitmap, radius);
                } catch (RSRuntimeException error) {
                    if (DebugConfig.DEBUG)
                        error.printStackTrace();
                }
            }
            // Reached when the radius is 25 or more, when RenderScript throws, or when it returns
            // null.
            if (result == null) {
                result = StackBlur.blur(bitmap, radius, false, config);
            }
            return result;
        }

        @Override
        public String getKey() {
            // The radius is part of the key, so blurs of different strength get distinct keys.
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }
    }

    public static Bitmap loadBitmap(Context context, String imagePath, int scale) {
        if (DebugConfig.DEBUG) {
            Log.e("BitmapUtils", "loadBitmap url:" + imagePath + " blur:" + scale);
        }
        try {
            int width = ScreenUtils.getScreenWidth(context);
            int height = ScreenUtils.getScreenHeight(context);
            if (scale > 0) {
                float w = width;
                // A stronger blur shrinks the decode size. With a 1080x1920 screen and scale 10,
                // 1080 - 216 = 864, and flooring to a multiple of 40 gives 840. Height becomes
                // 840/1080*1920 = 1493, which keeps the screen's aspect ratio. Scale 50 or more
                // hits the 80 pixel floor.
                width = (int) Math.max(80, w - width * scale / 50f) / 40 * 40;
                height = (int) (width / w * height);
            }
            ImageOptions options = new ImageOptions();
            options.config = Bitmap.Config.ARGB_8888;
            options.width = width;
            options.height = height;
            // Web URLs are read from the local cache file for that URL, paths starting with "/"
            // are read as files, and anything else is read as an asset path.
            if (imagePath.startsWith("http")) {
                options.scheme = "file";
                options.path = UrlFileCache.getFilePath(imagePath);
            } else if (imagePath.startsWith("/")) {
                options.scheme = "file";
                options.path = imagePath;
            } else {
                options.scheme = "assets";
                options.path = imagePath;
            }
            options.transformation = new BlurTransformation(scale);
            return ImageLoader.loadBitmap(context, options, null, true);
        } catch (Exception error) {
            DebugConfig.logException("BitmapUtils", error);
        }
        return null;
    }

    public static Bitmap loadBitmap(Context context, Theme skin, int scale) {
        return loadBitmap(context, skin.getPicturePath(), scale);
    }

}
