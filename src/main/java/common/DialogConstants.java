package common;

import media.music.musicplayer.R;

/**
 * Defaults of the plain dialogs in the dialog package.
 */
public class DialogConstants {

    /**
     * The window theme: the device's light dialog without a title bar. The dialog sets its own
     * rounded background over it.
     */
    public static final int DEFAULT_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;

    /**
     * ListDialog's content: title, list and button bar.
     */
    public static final int listDialogLayout = R.layout.dialog_list;

    /**
     * One ListDialog row: two icon slots around the item text.
     */
    public static final int listItemLayout = R.layout.dialog_list_item;
}
