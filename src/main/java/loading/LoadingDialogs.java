/*
 * Shows a blocking progress dialog built in code. show fills a LoadingParams with the message and
 * passes it to LoadingDialog. LoadingDialog's createView lays out a spinner and the text in one
 * row. The params turn off cancelling both by the back key and by touches outside the dialog.
 */
package loading;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dialog.BaseDialog;
import util.DensityUtils;

/**
 * The shared "please wait" dialog: a spinner beside a message that the user cannot cancel. It is
 * closed with BaseDialog.dismissAll().
 */
public final class LoadingDialogs {

    private LoadingDialogs() {
    }

    public static void show(Activity activity, String message) {
        // A finishing activity can no longer host a dialog window, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        LoadingParams params = new LoadingParams();
        params.message = message;
        new LoadingDialog(activity, params).show();
    }

    static class LoadingParams extends BaseDialog.BaseBuilder {
        String message;

        LoadingParams() {
            cancelable = false;
            canceledOnTouchOutside = false;
        }

        @Override
        public int hashCode() {
            // Folds the message into BaseBuilder's hash: 31 times the base hash plus the message's
            // hash, or plus 0 when there is no message. Params that differ only in message then
            // usually hash differently.
            return 31 * super.hashCode() + (message != null ? message.hashCode() : 0);
        }
    }

    static class LoadingDialog extends BaseDialog {

        LoadingDialog(Context context, LoadingParams params) {
            super(context, params);
        }

        @Override
        protected View createView(Context context, BaseBuilder builder) {
            // 20 dp converted to pixels. It is used around the row and as the gap between the
            // spinner and the text.
            int padding = DensityUtils.dp(context, 20);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            // The cast needs the builder to be a LoadingParams, which is what show passes in.
            text.setText(((LoadingParams) builder).message);
            // An opaque dark grey that is fixed and does not follow the skin.
            text.setTextColor(0xFF333333);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            return layout;
        }
    }
}
