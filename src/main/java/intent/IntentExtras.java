package intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads an intent's extras safely.
 */
public class IntentExtras {

    /** The intent's extras, or an empty bundle when there are none or they cannot be read. */
    public static Bundle getExtras(Intent intent) {
        Bundle bundle = null;
        if (intent != null) {
            try {
                bundle = intent.getExtras();
            } catch (RuntimeException e) {
                // a bad parcel in the extras
                bundle = null;
            }
        }
        return bundle != null ? bundle : new Bundle();
    }
}
