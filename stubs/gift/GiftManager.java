// Stand-in: no app wall is built in; it reports no gifts and opens none.
package gift;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import notifier.DataNotifier;

public class GiftManager {
    private static final GiftManager instance = new GiftManager();
    private final List<DataNotifier.Listener> listeners = new ArrayList<>();

    public static GiftManager getInstance() {
        return instance;
    }

    public void addListener(DataNotifier.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataNotifier.Listener listener) {
        listeners.remove(listener);
    }

    /** How many gift apps are on offer: none. */
    public int getGiftCount() {
        return 0;
    }

    /** Would open the gift wall; there is none to open. */
    public void openGift(Activity activity) {
    }
}
