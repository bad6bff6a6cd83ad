package observable;

import update.UpdateResult;

/** Holds the listener type for update-check results. */
public class DataObservable {

    public interface UpdateListener {
        void onUpdateChecked(UpdateResult result);
    }
}
