package playback;

import helper.AppSettings;

/**
 * The ReplayGain state the engine plays with: the mode (0 none, 1 track, 2 album) and the two
 * preamps in dB, for files with a ReplayGain tag and without one, each within -15 to +15 dB.
 */
public class PlaybackItem {
    public static final float MIN_PREAMP = -15f;
    public static final float MAX_PREAMP = 15f;

    private float preampWithTag;
    private float preampWithoutTag;

    public PlaybackItem() {
        preampWithTag = clamp(AppSettings.getInstance().getFloat("preamp_with_tag", 0));
        preampWithoutTag = clamp(AppSettings.getInstance().getFloat("preamp_without_tag", 0));
    }

    public int getMode() {
        return AppSettings.getInstance().getInt("replay_gain_mode", 0);
    }

    /** True when the stored mode is the given one (0 none, 1 track, 2 album). */
    public boolean matchesMode(int mode) {
        return getMode() == mode;
    }

    public float getPreampWithTag() {
        return preampWithTag;
    }

    public float getPreampWithoutTag() {
        return preampWithoutTag;
    }

    /** Returns whether the value changed. */
    public boolean setPreampWithTag(float db) {
        db = clamp(db);
        if (db == preampWithTag) {
            return false;
        }
        preampWithTag = db;
        return true;
    }

    /** Returns whether the value changed. */
    public boolean setPreampWithoutTag(float db) {
        db = clamp(db);
        if (db == preampWithoutTag) {
            return false;
        }
        preampWithoutTag = db;
        return true;
    }

    /**
     * The volume factor (0..1) for a file whose ReplayGain tag gives gainDb, or null when it has
     * none: the tag plus its preamp, or the untagged preamp; with the mode off only the untagged
     * preamp applies. Gains above 0 dB are capped at full volume.
     */
    public float getVolume(Float gainDb) {
        float db = (getMode() == 0 || gainDb == null) ? preampWithoutTag : gainDb + preampWithTag;
        return Math.min(1f, (float) Math.pow(10, db / 20f));
    }

    private static float clamp(float db) {
        return Math.max(MIN_PREAMP, Math.min(MAX_PREAMP, db));
    }
}
