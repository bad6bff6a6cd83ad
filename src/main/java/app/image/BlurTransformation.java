/*
 * Image-loading transform that blurs a bitmap by a fixed radius, trying RenderScript first and
 * switching to StackBlur when RenderScript throws. The radius is part of the disk-cache key, so
 * results for different radii are cached separately. DEFAULT uses a radius of 40.
 */
package app.image;

import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import app.blur.RenderScriptBlur;
import app.blur.StackBlur;
import pool.BitmapPool;

import util.DebugConfig;
import util.ErrorUtil;
import util.ActivityStackManager;

import transform.BitmapTransform;

public class BlurTransformation extends BitmapTransform {
    public static final BlurTransformation DEFAULT = new BlurTransformation(40);

    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            // UTF-8 is a charset that every Java platform must support; the catch falls back to
            // the platform's default charset.
            messageDigest.update(cacheKey().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException unused) {
            messageDigest.update(cacheKey().getBytes());
        }
    }

    public String cacheKey() {
        // Appending the radius keeps the keys distinct, for example one ending in "4" versus one
        // ending in "40" for radii 4 and 40.
        return "com.prisario.music.model.image.BlurTransformation" + this.radius;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        // A zero or negative radius means no blur, and the input bitmap is returned unchanged;
        // outWidth and outHeight are not used in either path.
        if (this.radius <= 0) {
            return bitmap;
        }
        // The config is captured before blurring so the software path can keep the same pixel
        // format; when the bitmap reports no config, ARGB_8888 is used.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        try {
            // RenderScript needs a Context, which comes from ActivityStackManager rather than from
            // the caller.
            bitmap = RenderScriptBlur.blur(ActivityStackManager.getInstance().getContext(), bitmap, this.radius);
            if (DebugConfig.DEBUG) {
                Log.e("orlin", "transform 1:" + bitmap);
            }
        } catch (RSRuntimeException e) {
            if (DebugConfig.DEBUG) {
                Log.e("orlin", "transform 2:" + ErrorUtil.getStackTrace(e));
            }
            // Fall back to a software blur when RenderScript fails
            bitmap = StackBlur.blur(bitmap, this.radius, true, config);
        }
        return bitmap;
    }
}
