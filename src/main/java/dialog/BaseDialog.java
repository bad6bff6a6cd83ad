package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import media.music.musicplayer.R;
import util.DensityUtils;

/**
 * A plain dialog whose content the subclass builds from a BaseBuilder. Every shown dialog is kept
 * in a registry under its builder's key (the activity plus the builder's hash), so showing the same
 * params twice brings back the same dialog, and the static dismiss calls can close them.
 */
public abstract class BaseDialog extends Dialog {

    protected static final Map<String, BaseDialog> instances = new HashMap<>();
    /**
     * The same registry under the name ListDialog uses.
     */
    protected static final Map<String, BaseDialog> dialogs = instances;

    protected final BaseBuilder builder;
    private final String key;

    public BaseDialog(Context context, BaseBuilder builder) {
        super(context, builder.theme);
        this.builder = builder;
        this.key = builder.getKey(context);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
        setOnDismissListener(dialog -> {
            if (instances.get(key) == BaseDialog.this) {
                instances.remove(key);
            }
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(dialog);
            }
        });
    }

    protected abstract View createView(Context context, BaseBuilder builder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(getContext(), builder));
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(DensityUtils.dp(getContext(), builder.cornerRadiusDp));
        window.setBackgroundDrawable(background);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (screenWidth * builder.widthRatio);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    public void show() {
        instances.put(key, this);
        super.show();
    }

    /**
     * Dismisses the dialog shown for these params in this activity, if any.
     */
    public static void dismiss(Context context, BaseBuilder builder) {
        BaseDialog dialog = instances.get(builder.getKey(context));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses every dialog shown through this registry.
     */
    public static void dismissAll() {
        for (BaseDialog dialog : new ArrayList<>(instances.values())) {
            dialog.dismiss();
        }
        instances.clear();
    }

    /**
     * Dismisses the dialogs that belong to this activity.
     */
    public static void dismissAll(Context context) {
        String prefix = BaseBuilder.ownerKey(context);
        for (Map.Entry<String, BaseDialog> entry : new ArrayList<>(instances.entrySet())) {
            if (entry.getKey().startsWith(prefix)) {
                entry.getValue().dismiss();
            }
        }
    }

    /**
     * What a dialog is made from. Sizes are in pixels unless the name says otherwise.
     */
    public static class BaseBuilder {
        public int theme;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean allCaps;
        public int backgroundColor = Color.WHITE;
        public float cornerRadiusDp = 4;
        /**
         * The window width as a share of the screen width.
         */
        public float widthRatio = 0.85f;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public boolean apply3Padding;
        public boolean applyVerticalPadding;
        public int layoutResId = R.layout.dialog_template;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Tells apart dialogs that would otherwise have equal params; part of the key.
         */
        public int dialogId;
        public LayoutProvider layoutProvider = builder -> builder.layoutResId;
        public LayoutResolver layoutResolver = builder -> builder.layoutResId;

        /**
         * With useDayOrNight the dialog takes the AppCompat day/night dialog theme.
         */
        public void applyTheme(boolean useDayOrNight) {
            if (useDayOrNight) {
                theme = androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog;
            }
        }

        /**
         * Card padding: 24dp left and right, and with applyVerticalPadding 24dp on top and 8dp
         * below.
         */
        public void applyCardPadding(boolean applyCardPadding) {
            if (!applyCardPadding) {
                return;
            }
            float density = Resources.getSystem().getDisplayMetrics().density;
            paddingLeft = paddingRight = (int) (24 * density);
            if (applyVerticalPadding) {
                paddingTop = (int) (24 * density);
                paddingBottom = (int) (8 * density);
            }
        }

        static String ownerKey(Context context) {
            return context.getClass().getName() + "@" + System.identityHashCode(context) + "#";
        }

        public String getKey(Context context) {
            return ownerKey(context) + getClass().getName() + "#" + hashCode();
        }

        @Override
        public int hashCode() {
            int result = theme;
            result = 31 * result + dialogId;
            result = 31 * result + (cancelable ? 1 : 0);
            result = 31 * result + (allCaps ? 1 : 0);
            result = 31 * result + backgroundColor;
            result = 31 * result + paddingLeft;
            result = 31 * result + paddingTop;
            result = 31 * result + paddingRight;
            result = 31 * result + paddingBottom;
            result = 31 * result + layoutResId;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }
    }

    public interface LayoutProvider {
        int getLayoutResId(BaseBuilder builder);
    }

    public interface LayoutResolver {
        int resolve(BaseBuilder builder);
    }
}
