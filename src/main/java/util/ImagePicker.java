package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick one image through the system picker and hands back its Uri.
 */
public class ImagePicker {

    public interface CheckCallback {
        /** Called with the picked image's Uri. */
        void onResult(Object result);
    }

    public static Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static void pick(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(), requestCode);
    }

    /**
     * True when requestCode is the pick's own code; the callback then gets the image if one was
     * picked.
     */
    public static boolean handleResult(int pickCode, int requestCode, int resultCode, Intent data,
                                       CheckCallback callback) {
        if (requestCode != pickCode) {
            return false;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null) {
            callback.onResult(uri);
        }
        return true;
    }
}
