/*
 * Builds a message dialog's content entirely in code, as a vertical LinearLayout with an optional
 * title, message, caller-supplied view and a row of up to two buttons, all styled from the public
 * fields of MessageParams. showDialog first looks in the shared instances registry under the
 * params' key and only builds a new MessageDialog when nothing is registered there. The inherited
 * createView hook then reads the same params object and calls each add step in a fixed
 * top-to-bottom order. createThemed fills in defaults for sizes, colours and button backgrounds,
 * then hands the theme choice to applyTheme.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StateListUtils;
import util.DensityUtils;

public class MessageDialog extends BaseDialog {

    /**
     * Does nothing once the activity is finishing. Otherwise it shows either the registered dialog
     * or a new one, so repeated calls with params that give the same key reuse one dialog.
     */
    public static void showDialog(final Activity activity, final MessageParams params) {
        if(activity.isFinishing()) return;
        // Reuse a dialog already registered for the same params, if any
        BaseDialog dlg = instances.get(params.getKey(activity));
        if(dlg == null) {
            dlg = new MessageDialog(activity, params);
        }
        dlg.show();
    }

    @Override
    protected View createView(final Context context, final BaseBuilder b) {
        final MessageParams params = (MessageParams) b;

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(params.paddingLeft, params.paddingTop,
                params.paddingRight, params.paddingBottom);

        // Each section is added only when its params field is non-null, so the order of these
        // calls is the vertical order on screen: title, message, custom view, buttons.
        if(params.title != null) addTitle(context, params, linearLayout);
        if(params.message != null) addMessage(context, params, linearLayout);
        if(params.customView != null) {
            // A View can have only one parent, and addView throws if it already has one. The
            // custom view is therefore detached from its previous container first, for example
            // when the content is built again for a reused params object.
            if (params.customView.getParent() != null) {
                ((ViewGroup) params.customView.getParent()).removeView(params.customView);
            }
            addCustomView(context, params, linearLayout);
        }
        // One button text is enough to add the whole button row. addButtonRow then lays out
        // whichever of the two are present.
        if (params.rightButtonText != null || params.leftButtonText != null) {
            addButtonRow(context, params, linearLayout);
        }

        return linearLayout;
    }

    public MessageDialog(final Context context, final MessageParams params) {
        super(context, params);
    }

    /**
     * The title gets a fixed height of 50dp and at most two lines, and is centred vertically, with
     * horizontal padding only. Below it comes a 1dp rule in titleDividerColor.
     */
    public void addTitle(final Context context, final MessageParams params, final LinearLayout mainLayout) {
        final TextView titleTextView = new TextView(context);
        titleTextView.setTextColor(params.titleTextColor);
        // Sizes are applied as raw pixels, so titleTextSize must already be in px; createThemed
        // gets it from DensityUtils.sp.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
        titleTextView.setText(params.title);
        titleTextView.setMaxLines(2);
        titleTextView.setBackgroundColor(params.titleBackgroundColor);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setPadding(
                params.sideMargin,
                0,
                params.sideMargin,
                0
        );
        mainLayout.addView(titleTextView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 50)));

        final View separator = new View(context);
        separator.setBackgroundColor(params.titleDividerColor);
        mainLayout.addView(separator, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 1)));
    }
    /**
     * The message wraps its height, so long text grows the dialog. Its top and bottom padding is
     * verticalMargin, which createThemed leaves at the Java default of 0.
     */
    private void addMessage(final Context context, final MessageParams params, final LinearLayout mainLayout) {
        final TextView textView = new TextView(context);
        textView.setTextColor(params.messageTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
        textView.setText(params.message);
        textView.setBackgroundColor(params.messageBackgroundColor);
        textView.setPadding(params.sideMargin, params.verticalMargin,
                params.sideMargin, params.verticalMargin);
        mainLayout.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a rule followed by a fixed 46dp horizontal row. Unlike the title divider, this rule is
     * exactly 1 pixel tall, not 1dp.
     */
    private void addButtonRow(final Context context, final MessageParams params, final LinearLayout mainLayout) {
        final View separator = new View(context);
        separator.setBackgroundColor(params.buttonDividerColor);
        mainLayout.addView(separator, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        final LinearLayout l = new LinearLayout(context);

        l.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons share this width-0, weight-1 layout, so they split the row evenly. A single
        // button gets weight 1 of 1 and fills the whole row.
        final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        params3.weight = 1;

        if(params.leftButtonText != null) {
            final TextView negative = new TextView(context);
            negative.setTextColor(params.leftButtonTextColor);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            // allCaps only changes the displayed text; the stored button text is left as it is.
            negative.setText(params.allCaps ? params.leftButtonText.toUpperCase() : params.leftButtonText);
            negative.setSingleLine();
            negative.setBackgroundDrawable(params.leftButtonBackground);
            negative.setGravity(Gravity.CENTER);
            negative.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without a listener the click just dismisses the dialog. With one, this
                    // handler does not dismiss: the listener receives the dialog and
                    // BUTTON_NEGATIVE and must dismiss it itself if needed.
                    if(params.leftButtonListener != null) {
                        params.leftButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            l.addView(negative, params3);

            // The vertical 1px divider goes in only when a right button will follow, so a lone
            // left button has no dangling rule.
            if(params.rightButtonText != null) {
                final View separator2 = new View(context);
                separator2.setBackgroundColor(params.buttonDividerColor);
                l.addView(
                        separator2,
                        new LinearLayout.LayoutParams(
                                1,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );
            }
        }
        if(params.rightButtonText != null) {
            final TextView positive = new TextView(context);
            positive.setTextColor(params.rightButtonTextColor);
            positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            positive.setText(params.allCaps ? params.rightButtonText.toUpperCase() : params.rightButtonText);
            positive.setSingleLine();
            positive.setBackgroundDrawable(params.rightButtonBackground);
            positive.setGravity(Gravity.CENTER);
            positive.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same contract as the left button, reporting BUTTON_POSITIVE.
                    if(params.rightButtonListener != null) {
                        params.rightButtonListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            l.addView(positive, params3);
        }
        mainLayout.addView(l, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(context, 46)));
    }

    /**
     * Places the caller's view at full width with wrap height, inset by verticalMargin above and
     * below and by sideMargin on both sides.
     */
    private void addCustomView(final Context context, final MessageParams params,
                               final LinearLayout linearLayout) {
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = params2.bottomMargin = params.verticalMargin;
        params2.rightMargin = params2.leftMargin = params.sideMargin;
        linearLayout.addView(params.customView, params2);
    }

    /**
     * A plain mutable bag of styling and content that createView reads field by field. Text sizes
     * are in pixels, and colours are ARGB ints. A null title, message, customView or button text
     * leaves that section out.
     */
    public static class MessageParams extends BaseBuilder {

        public String title;
        public int verticalMargin;
        public int sideMargin;

        public String message;
        public float buttonTextSize;
        public float messageTextSize;
        public int titleTextSize;
        public Drawable leftButtonBackground;
        public Drawable rightButtonBackground;
        public View customView;

        public int messageBackgroundColor;
        public int messageTextColor;

        public int titleTextColor;
        public int titleBackgroundColor;
        public int titleDividerColor;

        public String leftButtonText;
        public int leftButtonTextColor;
        public int buttonDividerColor;
        public String rightButtonText;
        public int rightButtonTextColor;

        public DialogInterface.OnClickListener leftButtonListener;

        public DialogInterface.OnClickListener rightButtonListener;

        public static MessageParams create(final Context context) {
            return createThemed(context, false);
        }
        /**
         * Sets the defaults: 20sp title, 16sp message, 18sp buttons, 12dp side margin, and white
         * title and message backgrounds. The two button backgrounds are built separately, so each
         * button gets its own drawable. applyTheme runs last, with the caller's flag, once all
         * these defaults are set.
         */
        public static MessageParams createThemed(final Context context, final boolean useDayOrNight) {
            final MessageParams params = new MessageParams();

            params.buttonDividerColor = 0x60A3A3A3;
            params.titleTextSize = DensityUtils.sp(context, 20);
            params.messageTextSize = DensityUtils.sp(context, 16);
            params.buttonTextSize = DensityUtils.sp(context, 18);
            params.sideMargin = DensityUtils.dp(context, 12);
            params.messageBackgroundColor = Color.WHITE;
            params.messageTextColor = 0xFF3B3B3B;

            params.leftButtonBackground = StateListUtils.createBackground(0, 0x1A000000);
            params.leftButtonTextColor = 0xFF4995F3;

            params.rightButtonBackground = StateListUtils.createBackground(0, 0x1A000000);
            params.rightButtonTextColor = 0xFF4995F3;

            params.titleBackgroundColor = Color.WHITE;
            params.titleDividerColor = 0xFF4995F3;
            params.titleTextColor = 0xFF4995F3;

            params.applyTheme(useDayOrNight);
            return params;
        }
    }

}
