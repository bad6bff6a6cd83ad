package player.control;

import helper.AppSettings;

/**
 * Whether the play screen marks high-quality files with a logo; kept under the settings row's key.
 */
public class AudioQualityController {

    public static boolean isShowQualityLogo() {
        return AppSettings.getInstance().getBoolean("quality_logo", true);
    }

    public static void setShowQualityLogo(boolean show) {
        AppSettings.getInstance().putBoolean("quality_logo", show);
    }
}
