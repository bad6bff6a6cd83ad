package helper;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import media.music.musicplayer.R;
import util.StoreNavigator;

/**
 * Opens screens from the home page and the drawer. The ad hooks (interstitials on a launch, on
 * entering a screen, on returning to the main page) have no ad in this build, so every launch
 * runs its action at once and the hooks show nothing.
 */
public class ActivityLauncher {
    private static boolean fragmentSwitched;

    /**
     * Runs the action while the activity is alive. withAd would show an interstitial first.
     */
    public static void launch(Activity activity, boolean withAd, Runnable action) {
        if (activity != null && !activity.isFinishing()) {
            action.run();
        }
    }

    /**
     * Runs the action once the (absent) ad is closed, that is at once.
     */
    public static void launchAfterAd(Activity activity, boolean withAd, Runnable action) {
        launch(activity, withAd, action);
    }

    /**
     * Asks the user to confirm leaving the app; the action runs only from the confirm button.
     */
    public static void runAfterConfirm(Activity activity, Runnable action) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit)
                .setPositiveButton(R.string.confirm, (dialog, which) -> action.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Called when the main page becomes visible. A fragment switch since the last visit would
     * show the return ad, which does not exist here; the mark is cleared.
     */
    public static void onMainPageVisible(Activity activity) {
        fragmentSwitched = false;
    }

    public static void setFragmentSwitched(boolean switched) {
        fragmentSwitched = switched;
    }

    /**
     * Called on first creation of a screen that would show an entry ad; nothing to show here.
     */
    public static void start(Activity activity, boolean withAd) {
    }

    public static void openRateApp(Context context) {
        StoreNavigator.open(context, StoreNavigator.getMarketUri(context.getPackageName()));
    }
}
