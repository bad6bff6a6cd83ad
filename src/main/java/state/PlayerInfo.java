package state;

import helper.AppSettings;

/**
 * The engine's fade settings, read from AppSettings once and written back on every change.
 * Volume fade softens pause and resume; cross fade (with its duration) and gapless playback decide
 * how the engine moves into the next track.
 */
public class PlayerInfo {
    private int fadeDuration;
    private boolean volumeFade;
    private boolean gaplessPlayback;
    private boolean crossFade;

    public PlayerInfo() {
        AppSettings settings = AppSettings.getInstance();
        fadeDuration = settings.getInt("fade_duration", 6 * 1000);
        volumeFade = settings.getBoolean("volume_fade", true);
        gaplessPlayback = settings.getBoolean("gapless_playback", false);
        crossFade = settings.getBoolean("cross_fade", false);
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(int millis) {
        fadeDuration = millis;
        AppSettings.getInstance().putInt("fade_duration", millis);
    }

    public boolean isVolumeFade() {
        return volumeFade;
    }

    public void setVolumeFade(boolean enabled) {
        volumeFade = enabled;
        AppSettings.getInstance().putBoolean("volume_fade", enabled);
    }

    public boolean isGaplessPlayback() {
        return gaplessPlayback;
    }

    /**
     * Gapless playback and cross fade exclude each other.
     */
    public void setGaplessPlayback(boolean enabled) {
        gaplessPlayback = enabled;
        AppSettings.getInstance().putBoolean("gapless_playback", enabled);
        if (enabled && crossFade) {
            setCrossFade(false);
        }
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public void setCrossFade(boolean enabled) {
        crossFade = enabled;
        AppSettings.getInstance().putBoolean("cross_fade", enabled);
        if (enabled && gaplessPlayback) {
            setGaplessPlayback(false);
        }
    }
}
