package app.blur;

import android.graphics.Bitmap;

/**
 * Software blur: each pixel becomes the average of its neighbours within the radius, weighted
 * by a triangle (1 at the edge, radius + 1 at the centre), first along rows, then along columns.
 * Pixels past an edge repeat the edge pixel.
 */
public final class StackBlur {

    private StackBlur() {
    }

    /**
     * @param canReuseInBitmap write into the given bitmap when it is mutable, instead of a copy
     * @param config           the config of the copy
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap result = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(config, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs the count pixels at start, start + step, ... in place. The weighted sum moves one
     * pixel at a time: the pixels up to the centre lose one weight, those after it gain one.
     */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int div = (radius + 1) * (radius + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            long sum = 0;
            long sumOut = 0;
            long sumIn = 0;
            for (int i = -radius; i <= radius; i++) {
                int value = channel(line, i, count, shift);
                sum += (long) (radius + 1 - Math.abs(i)) * value;
                if (i <= 0) {
                    sumOut += value;
                } else {
                    sumIn += value;
                }
            }
            for (int x = 0; x < count; x++) {
                int index = start + x * step;
                int value = (int) (sum / div);
                pixels[index] = (pixels[index] & ~(0xff << shift)) | (value << shift);
                int entering = channel(line, x + radius + 1, count, shift);
                int next = channel(line, x + 1, count, shift);
                sum += sumIn + entering - sumOut;
                sumOut += next - channel(line, x - radius, count, shift);
                sumIn += entering - next;
            }
        }
    }

    private static int channel(int[] line, int i, int count, int shift) {
        int clamped = i < 0 ? 0 : (i >= count ? count - 1 : i);
        return (line[clamped] >>> shift) & 0xff;
    }
}
