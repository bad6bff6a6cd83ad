package equalizer;

/**
 * Band layout and level scale of the app's equalizer. Levels are millibels from -1500 to 1500
 * (-15 dB to +15 dB); band mode 0 has five bands, band mode 1 ten.
 */
public class EqualizerFormat {
    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;

    private static final int[] FIVE_BANDS = {60, 230, 910, 3600, 14000};
    private static final int[] TEN_BANDS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * Center frequencies in Hz of the bands of a band mode.
     */
    public static int[] getFrequencies(int bandMode) {
        return bandMode == 1 ? TEN_BANDS : FIVE_BANDS;
    }

    public static int getBandCount() {
        return getFrequencies(EqualizerManager.getInstance().getSettings().getBandMode()).length;
    }

    /**
     * 0 gives the lowest level, 1 the highest, 0.5 gives 0.
     */
    public static int toLevel(float fraction) {
        return Math.round(MIN_LEVEL + (MAX_LEVEL - MIN_LEVEL) * Math.max(0f, Math.min(1f, fraction)));
    }

    public static float toFraction(int level) {
        return (float) (level - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
    }

    /**
     * The label of a band of the current mode, for example "60Hz" or "3.6kHz".
     */
    public static String formatFrequency(int bandIndex) {
        int hz = getFrequencies(EqualizerManager.getInstance().getSettings().getBandMode())[bandIndex];
        if (hz < 1000) {
            return hz + "Hz";
        }
        return hz % 1000 == 0 ? hz / 1000 + "kHz" : hz / 1000f + "kHz";
    }

    /**
     * The index in frequencies (Hz) nearest to hz on a log scale.
     */
    public static int nearestBand(int[] frequencies, float hz) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < frequencies.length; i++) {
            double distance = Math.abs(Math.log(frequencies[i]) - Math.log(Math.max(1f, hz)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Levels of one band layout carried over to another, each band taking the nearest one.
     */
    public static int[] convert(int[] levels, int[] from, int[] to) {
        int[] result = new int[to.length];
        for (int i = 0; i < to.length; i++) {
            result[i] = levels[nearestBand(from, to[i])];
        }
        return result;
    }
}
