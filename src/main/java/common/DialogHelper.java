/*
 * Shows a short message in a dialog whose content is built in code rather than from a layout file,
 * with an optional OK button under it. show takes a DialogBuilder, which carries the message, its
 * size in pixels, whether there is a button and a key listener, and hands it to the private
 * MessageBoxDialog. That dialog sets the key listener when it is constructed. Its createView
 * override returns the content view, reading the same builder back.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dialog.BaseDialog;
import util.DensityUtils;

/**
 * A message dialog built in code, and the callback type that sync work reports results through.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public interface CheckCallback {
        void onResult(Object result);
    }

    /**
     * Shows the dialog unless the activity is finishing; BaseDialog.dismissAll closes it.
     */
    public static void show(Activity activity, DialogBuilder builder) {
        // Showing a dialog on a finishing activity can fail with a window token error, so the call
        // is dropped silently instead.
        if (activity.isFinishing()) {
            return;
        }
        new MessageBoxDialog(activity, builder).show();
    }

    public static class DialogBuilder extends BaseDialog.BaseBuilder {
        public String message;
        /**
         * Text size in pixels.
         */
        public float messageSize;
        /**
         * When true an OK button under the message closes the dialog.
         */
        public boolean hasButtons = true;
        public DialogInterface.OnKeyListener onKeyListener;

        public static DialogBuilder newBuilder(Context context) {
            DialogBuilder builder = new DialogBuilder();
            // 16sp is turned into pixels here because createView applies the size with
            // COMPLEX_UNIT_PX. A builder made with plain new DialogBuilder() keeps messageSize at
            // 0.
            builder.messageSize = DensityUtils.sp(context, 16);
            return builder;
        }

        @Override
        public int hashCode() {
            // Only message and hasButtons are folded into the base hash, so builders that differ
            // only in size or key listener hash alike.
            int result = super.hashCode();
            result = 31 * result + (message != null ? message.hashCode() : 0);
            return 31 * result + (hasButtons ? 1 : 0);
        }
    }

    private static class MessageBoxDialog extends BaseDialog {

        MessageBoxDialog(Context context, DialogBuilder builder) {
            super(context, builder);
            setOnKeyListener(builder.onKeyListener);
        }

        @Override
        protected View createView(Context context, BaseBuilder b) {
            // The cast holds because the constructor only ever receives a DialogBuilder.
            DialogBuilder builder = (DialogBuilder) b;
            int padding = DensityUtils.dp(context, 20);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The bottom padding is halved because the OK button's own vertical padding adds the
            // rest. With 20dp, that is 10dp under the layout plus 10dp under the button text.
            layout.setPadding(padding, padding, padding, padding / 2);
            TextView messageView = new TextView(context);
            messageView.setText(builder.message);
            messageView.setTextColor(0xFF333333);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.messageSize);
            layout.addView(messageView);
            if (builder.hasButtons) {
                TextView ok = new TextView(context);
                ok.setText(android.R.string.ok);
                ok.setTextColor(0xFF1A9EF1);
                ok.setGravity(Gravity.CENTER);
                ok.setPadding(padding, padding / 2, padding, padding / 2);
                ok.setOnClickListener(v -> dismiss());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // END gravity puts the wrap-content button at the trailing edge of the vertical
                // layout.
                params.gravity = Gravity.END;
                layout.addView(ok, params);
            }
            return layout;
        }
    }
}
