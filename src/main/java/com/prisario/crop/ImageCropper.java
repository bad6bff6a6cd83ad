/*
 * Builds an Intent that describes a crop job and starts CropActivity with it for a result. The
 * builder methods only add extras under the private keys, and CropActivity reads the same keys
 * back. The activity does all its work inside onCreate and shows no screen of its own. It decodes
 * the source twice (bounds, then a subsampled bitmap), cuts out the centred region with the wanted
 * ratio, scales it down to the largest size, writes a JPEG and finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops an image to an aspect ratio and a largest size, and writes it as a JPEG to a destination:
 * {@code ImageCropper.of(source, destination).withAspectRatio(..).start(activity, requestCode)}.
 * The crop runs in {@link CropActivity}, which keeps the middle of the image; the activity's
 * onActivityResult gets RESULT_OK and {@link #getOutput} gives the destination.
 */
public final class ImageCropper {
    /**
     * Extra keys shared by the builder and CropActivity, so a change to any key must hold for both
     * sides.
     */
    private static final String EXTRA_SOURCE = "com.prisario.crop.Source";
    private static final String EXTRA_OUTPUT = "com.prisario.crop.Output";
    private static final String EXTRA_ASPECT_X = "com.prisario.crop.AspectX";
    private static final String EXTRA_ASPECT_Y = "com.prisario.crop.AspectY";
    private static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxWidth";
    private static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxHeight";
    private static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";
    private static final String EXTRA_LANDSCAPE = "com.prisario.crop.Landscape";

    /**
     * One Intent collects every option, and start then points it at CropActivity; calling a
     * builder method twice overwrites the earlier extra.
     */
    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /**
     * CropActivity crops to a ratio only when both values are above zero; with 0 or a negative
     * value, the whole decoded image is kept.
     */
    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /**
     * Both sides must be above zero for any scaling, and the result is only ever shrunk, never
     * enlarged.
     */
    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /**
     * Copies the option values into the intent at this call, so changing options afterwards has no
     * effect on this cropper.
     */
    public ImageCropper withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        intent.putExtra(EXTRA_LANDSCAPE, options.landscape);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped image's uri from the result intent, or null.
     */
    public static Uri getOutput(Intent data) {
        // A cancelled result carries no extras, so this gives null for it.
        return data.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class CropOptions {
        private int maxBitmapSize;
        private boolean landscape;

        /**
         * The largest side the source image is decoded at; 0 decodes it whole.
         */
        public void setMaxSize(int maxSize) {
            // setMaxSize and setScreenHeight write the same field, so whichever is called last
            // wins.
            this.maxBitmapSize = maxSize;
        }

        /**
         * Decodes the source no larger than the screen height.
         */
        public void setScreenHeight(int screenHeight) {
            this.maxBitmapSize = screenHeight;
        }

        /**
         * Shows the crop screen in landscape rather than portrait.
         */
        public void setLandscape(boolean landscape) {
            this.landscape = landscape;
        }
    }

    /**
     * Crops the image its intent names and finishes with the result. Declared in the manifest.
     */
    public static class CropActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            setRequestedOrientation(in.getBooleanExtra(EXTRA_LANDSCAPE, false)
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Uri output = in.getParcelableExtra(EXTRA_OUTPUT);
            try {
                crop(in.getParcelableExtra(EXTRA_SOURCE), output, in);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output));
            } catch (IOException | RuntimeException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }

        private void crop(Uri source, Uri output, Intent in) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight without allocating pixels; a stream
            // that cannot be decoded leaves them non-positive, which is caught below.
            options.inJustDecodeBounds = true;
            decode(source, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not an image: " + source);
            }
            int maxBitmapSize = in.getIntExtra(EXTRA_MAX_BITMAP_SIZE, 0);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side divided by it is within the limit.
            // For example, 4000×3000 with a limit of 1080: 4000 goes to 2000 and then to 1000, so
            // the image decodes at inSampleSize 4, about 1000×750.
            while (maxBitmapSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxBitmapSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(source, options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            // The middle part with the wanted aspect ratio.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float aspectX = in.getFloatExtra(EXTRA_ASPECT_X, 0);
            float aspectY = in.getFloatExtra(EXTRA_ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                // Compares width/height with aspectX/aspectY by cross-multiplying, then trims the
                // side that is too long. For example, 1000×1000 at 16:9: 9000 is not above 16000,
                // so height becomes round(562.5) = 563. Math.max keeps each side at least 1 pixel.
                if (width * aspectY > height * aspectX) {
                    width = Math.max(1, Math.round(height * aspectX / aspectY));
                } else {
                    height = Math.max(1, Math.round(width * aspectY / aspectX));
                }
            }
            // Shrunk to fit the largest result size.
            int maxWidth = in.getIntExtra(EXTRA_MAX_WIDTH, 0);
            int maxHeight = in.getIntExtra(EXTRA_MAX_HEIGHT, 0);
            float scale = 1f;
            if (maxWidth > 0 && maxHeight > 0) {
                // Takes the smaller of the two fit ratios, so both sides fit the limit. For
                // example, 1000×563 with a limit of 500×500 gives min(0.5, 0.888) = 0.5, so the
                // result is about 500×282.
                scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Integer-halved offsets centre the cut. In the 1000×563 example, x is 0 and y is
            // (1000−563)/2 = 218.
            Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height, matrix, true);
            // openOutputStream can return null, and compress can report failure; both end as
            // IOException, and so as a cancelled result. The stream is closed either way.
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                if (out == null || !result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
        }

        private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
            // Each pass opens a new stream, because the bounds pass has already consumed the first
            // one.
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                if (stream == null) {
                    throw new FileNotFoundException(String.valueOf(source));
                }
                return BitmapFactory.decodeStream(stream, null, options);
            }
        }
    }
}
