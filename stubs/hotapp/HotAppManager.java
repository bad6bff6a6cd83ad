// Stand-in: no app wall is built in; it reports no hot apps and opens none.
package hotapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import update.DataChangeListener;

public class HotAppManager {
    private static final HotAppManager instance = new HotAppManager();
    private final List<DataChangeListener> listeners = new ArrayList<>();

    public static HotAppManager getInstance() {
        return instance;
    }

    public void addListener(DataChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    /** How many hot apps are on offer: none. */
    public int getCount() {
        return 0;
    }

    /** Would open the hot app list; there is none to open. */
    public void openHotApp(Context context) {
    }
}
