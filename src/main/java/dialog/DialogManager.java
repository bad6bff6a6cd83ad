package dialog;

/**
 * Closes the app's plain dialogs (BaseDialog and its TemplateDialog) that are showing.
 */
public class DialogManager {

    public static void dismiss() {
        BaseDialog.dismissAll();
    }
}
