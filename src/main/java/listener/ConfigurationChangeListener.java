package listener;

import android.content.res.Configuration;

/**
 * Told when a view's configuration changes.
 */
public interface ConfigurationChangeListener {
    void onConfigChanged(Configuration newConfig);
}
