/*
 * Builds dialog parameters with the app's standard theme: the four create methods all return the
 * same themed TemplateParams, and both list methods return a themed ListDialog.Builder.
 */
package helper;

import android.content.Context;

import dialog.ListDialog;
import dialog.TemplateDialog;

/**
 * Creates the app's dialog params with its standard look: day/night themed, with card padding
 * for lists. Callers fill in texts and listeners.
 */
public final class DialogFactory {

    /**
     * Only static factories, so there are no instances.
     */
    private DialogFactory() {
    }

    public static TemplateDialog.TemplateParams createTemplateParams(Context context) {
        return TemplateDialog.TemplateParams.createThemed(context, true);
    }

    public static TemplateDialog.TemplateParams createParams(Context context) {
        return createTemplateParams(context);
    }

    public static TemplateDialog.TemplateParams create(Context context) {
        return createTemplateParams(context);
    }

    public static TemplateDialog.TemplateParams createDialogParams(Context context) {
        return createTemplateParams(context);
    }

    public static ListDialog.Builder createListBuilder(Context context) {
        // null and true go to createWithFlag, then applyTheme(true) styles the builder before it
        // is handed back; callers fill in the items.
        ListDialog.Builder builder = ListDialog.Builder.createWithFlag(context, null, true);
        builder.applyTheme(true);
        return builder;
    }

    public static ListDialog.Builder createListParams(Context context) {
        return createListBuilder(context);
    }
}
