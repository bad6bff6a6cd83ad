package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import helper.AppSettings;

/**
 * The "use English" setting: when on, the app's strings come from the English resources whatever
 * the system language is; when off, the system's first locale is used again.
 */
public class LanguageHelper {
    public static final String KEY_USE_ENGLISH = "use_english";

    /**
     * Sets the locale the setting asks for on the application's resources and this context's;
     * an activity is recreated so its views are inflated again with the new strings.
     */
    public static void apply(Context context) {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        update(context.getApplicationContext().getResources(), locale);
        update(context.getResources(), locale);
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    public static Locale getLocale() {
        if (AppSettings.getInstance().getBoolean(KEY_USE_ENGLISH, false)) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
