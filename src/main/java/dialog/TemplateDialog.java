/*
 * Fills a layout resource chosen at runtime with dialog content: message, title, a caller-supplied
 * view and up to three buttons, all taken from TemplateParams. showDialog and getOrCreate both
 * look up the shared instances registry by the params' key and build a new TemplateDialog only
 * when nothing is registered; of the two, only showDialog calls show. createView asks the params'
 * layoutResolver for a layout id, inflates it and runs each bind step only for parts that have
 * content. The bind steps find their views by fixed ids, so any resolved layout must contain those
 * ids.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StateListUtils;
import util.DensityUtils;
import common.DialogConstants;
import media.music.musicplayer.R;
import util.ViewUtils;

public class TemplateDialog extends BaseDialog {

    // Returns the dialog already registered for these params, or a new one
    public static BaseDialog getOrCreate(final Activity context, final TemplateParams params) {
        // Unlike showDialog, this neither checks whether the activity is finishing nor shows the
        // dialog; the caller decides when to call show.
        BaseDialog dialog = instances.get(params.getKey(context));
        return dialog == null ? new TemplateDialog(context, params) : dialog;
    }

    public static void showDialog(final Activity activity, final TemplateParams params) {
        if(activity.isFinishing()) return;
        BaseDialog dlg = instances.get(params.getKey(activity));
        if(dlg == null) {
            dlg = new TemplateDialog(activity, params);
        }
        dlg.show();
    }

    @Override
    protected View createView(final Context context, final BaseBuilder b) {
        final TemplateParams params = (TemplateParams) b;
        // An id of 0 means no layout. The dialog then gets an empty LinearLayout and none of the
        // params are bound.
        final int layoutId = params.layoutResolver.resolve(params);
        if(layoutId == 0) {
            return new LinearLayout(context);
        }

        final View v = View.inflate(context, layoutId, null);
        v.setPadding(params.paddingLeft,
                params.paddingTop,
                params.paddingRight,
                params.paddingBottom);
        // Each bind step switches its view to VISIBLE. Views for parts that are absent keep
        // whatever visibility the inflated layout gives them.
        if(params.message != null) bindMessage(v, params);
        if(params.title != null) bindTitle(v, params);
        if(params.customView != null){
            // Detached from any previous parent first, because addView throws when a view already
            // has one.
            if (params.customView.getParent() != null) {
                ((ViewGroup) params.customView.getParent()).removeView(params.customView);
            }
            bindCustomView(v, params);
        }
        if (params.positiveButtonText != null || params.negativeButtonText != null || params.neutralButtonText != null) {
            bindButtons(v, params);
        }
        return v;
    }

    private void bindButtons(View v, TemplateParams params) {
        // The three buttons live under buttonPanel and are looked up inside it. The panel itself
        // is made visible as soon as any one of them is bound.
        final View buttonContainer = v.findViewById(R.id.buttonPanel);

        if(params.negativeButtonText != null) {
            final TextView negative = (TextView) buttonContainer.findViewById(R.id.negativeButton);
            negative.setTextColor(params.negativeTextColor);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_PX,params.buttonTextSize);
            negative.setText(params.allCaps ? params.negativeButtonText.toUpperCase() : params.negativeButtonText);
            // The typeface is set only when one is given, so a null buttonTypeface keeps the font
            // defined in the layout.
            if(params.buttonTypeface != null) {
                negative.setTypeface(params.buttonTypeface);
            }
            ViewUtils.applyBackground(negative, params.negativeBackground);
            // Without a listener the click only dismisses. With one, the listener gets this dialog
            // and BUTTON_NEGATIVE and owns any dismissal.
            negative.setOnClickListener(view -> {
                if(params.negativeListener != null) {
                    params.negativeListener.onClick(TemplateDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            });
            negative.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        if(params.neutralButtonText != null) {
            final TextView neutral = (TextView) buttonContainer.findViewById(R.id.neutralButton);
            neutral.setTextColor(params.neutralTextColor);
            neutral.setTextSize(TypedValue.COMPLEX_UNIT_PX,params.buttonTextSize);
            neutral.setText(params.allCaps ? params.neutralButtonText.toUpperCase() : params.neutralButtonText);
            if(params.buttonTypeface != null) {
                neutral.setTypeface(params.buttonTypeface);
            }
            ViewUtils.applyBackground(neutral, params.neutralBackground);
            // Same rule as the negative button, reporting BUTTON_NEUTRAL.
            neutral.setOnClickListener(view -> {
                if(params.neutralListener != null) {
                    params.neutralListener.onClick(TemplateDialog.this, DialogInterface.BUTTON_NEUTRAL);
                } else {
                    dismiss();
                }
            });
            neutral.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        if(params.positiveButtonText != null) {
            final TextView positive = (TextView) buttonContainer.findViewById(R.id.positiveButton);
            positive.setTextColor(params.positiveTextColor);
            positive.setTextSize(TypedValue.COMPLEX_UNIT_PX,params.buttonTextSize);
            if(params.buttonTypeface != null) {
                positive.setTypeface(params.buttonTypeface);
            }
            positive.setText(params.allCaps ? params.positiveButtonText.toUpperCase() : params.positiveButtonText);
            ViewUtils.applyBackground(positive, params.positiveBackground);
            // Same rule again, reporting BUTTON_POSITIVE.
            positive.setOnClickListener(view -> {
                if(params.positiveListener != null) {
                    params.positiveListener.onClick(TemplateDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            });
            positive.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The custom view fills customPanel's width and wraps its height, with four independent
     * margins. createThemed sets these to 0 on top and 24dp elsewhere.
     */
    private void bindCustomView(View v, TemplateParams params) {
        final FrameLayout customContainer = (FrameLayout) v.findViewById(R.id.customPanel);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = params.topMargin;
        layoutParams.leftMargin = params.leftMargin;
        layoutParams.rightMargin = params.rightMargin;
        layoutParams.bottomMargin = params.bottomMargin;
        customContainer.addView(params.customView,layoutParams);
        customContainer.setVisibility(View.VISIBLE);
    }

    private void bindTitle(View v, TemplateParams params) {

        TextView textView = (TextView) v.findViewById(R.id.titleText);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(params.titleTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,params.titleTextSize);
        textView.setText(params.title);
        // setLineSpacing takes the extra pixels first and the multiplier second. With the defaults
        // 0 and 1.2, each title line takes 1.2 times the font's normal spacing. Only the title
        // uses these values.
        textView.setLineSpacing(params.lineSpacingExtra,params.lineSpacingMultiplier);
    }

    public void bindMessage(final View v, final TemplateParams params) {
        final TextView textView = (TextView) v.findViewById(R.id.messageText);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(params.messageTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,params.messageTextSize);
        textView.setText(params.message);
        // A null messageTypeface keeps the layout's font.
        if(params.messageTypeface != null) {
            textView.setTypeface(params.messageTypeface);
        }
    }

    public TemplateDialog(final Context context, final TemplateParams params) {
        super(context, params);
    }

    /**
     * Mutable content and style for TemplateDialog. Text sizes are pixels, passed with
     * COMPLEX_UNIT_PX, and colours are ARGB ints. A null text or view means that part is not
     * bound.
     */
    public static class TemplateParams extends BaseBuilder {

        public float lineSpacingMultiplier = 1.2f;
        public float lineSpacingExtra = 0;

        public int topMargin;
        public int bottomMargin;
        public int leftMargin;
        public int rightMargin;
        public View customView;

        public String message;
        public int messageTextSize;
        public int messageTextColor;
        public Typeface messageTypeface;

        public String title;
        public float titleTextSize;
        public int titleTextColor;

        public Typeface buttonTypeface;
        public float buttonTextSize;
        public String negativeButtonText;
        public int negativeTextColor;
        public Drawable negativeBackground;
        public DialogInterface.OnClickListener negativeListener;
        public String neutralButtonText;
        public int neutralTextColor;
        public Drawable neutralBackground;
        public DialogInterface.OnClickListener neutralListener;
        public String positiveButtonText;
        public int positiveTextColor;
        public Drawable positiveBackground;
        public DialogInterface.OnClickListener positiveListener;

        /**
         * The base options start as all caps, cancelable and the shared default theme. Callers can
         * still overwrite any of them after construction.
         */
        public TemplateParams() {
            allCaps = true;
            cancelable = true;
            theme = DialogConstants.DEFAULT_THEME;
        }

        public static TemplateParams create(final Context context) {
            return createThemed(context, false);
        }
        /**
         * Sets the defaults: 24dp top padding, 20sp message, 16sp title, 14sp bold buttons and a
         * sans-serif-medium message font. Each button gets its own background drawable. applyTheme
         * is called after every default is assigned.
         */
        public static TemplateParams createThemed(final Context context, final boolean useDayOrNight) {
            final TemplateParams params = new TemplateParams();

            params.paddingTop = DensityUtils.dp(context, 24);
            params.messageTextSize = DensityUtils.sp(context, 20);
            params.titleTextSize = DensityUtils.sp(context, 16);
            params.buttonTextSize = DensityUtils.sp(context, 14);
            params.messageTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            params.buttonTypeface = Typeface.DEFAULT_BOLD;

            params.titleTextColor = 0xff666666;

            params.negativeBackground = StateListUtils.createBackground(0, 0x1A1A9EF1);
            params.negativeTextColor = 0xFF1A9EF1;
            params.neutralBackground = StateListUtils.createBackground(0, 0x1A1A9EF1);
            params.neutralTextColor = 0xFF1A9EF1;
            params.positiveBackground = StateListUtils.createBackground(0, 0x1A1A9EF1);
            params.positiveTextColor = 0xFF1A9EF1;
            params.messageTextColor = Color.BLACK;
            params.topMargin = 0;
            params.leftMargin = params.rightMargin = params.bottomMargin = DensityUtils.dp(context, 24);
            params.applyTheme(useDayOrNight);

            return params;
        }

        /**
         * Mixes in content and colour fields on top of the base hash, each step as 31 * result +
         * field, with null fields adding 0. For example, a base hash of 1 with a null title gives
         * 31 after the first step. Text sizes, typefaces, backgrounds, listeners and line spacing
         * are not included, so params that differ only in those hash the same.
         */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + titleTextColor;
            result = 31 * result + (negativeButtonText != null ? negativeButtonText.hashCode() : 0);
            result = 31 * result + (neutralButtonText != null ? neutralButtonText.hashCode() : 0);
            // The custom view contributes its own hashCode, not anything about its contents.
            result = 31 * result + (customView != null ? customView.hashCode() : 0);
            result = 31 * result + negativeTextColor;
            result = 31 * result + neutralTextColor;
            result = 31 * result + (positiveButtonText != null ? positiveButtonText.hashCode() : 0);
            result = 31 * result + positiveTextColor;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            result = 31 * result + messageTextColor;
            result = 31 * result + topMargin;
            result = 31 * result + bottomMargin;
            result = 31 * result + leftMargin;
            result = 31 * result + rightMargin;
            return result;
        }
    }

}
