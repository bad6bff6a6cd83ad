package app.dialog.menu;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;

/**
 * The DialogFragment base of the menu and bottom sheet dialogs; all of its behaviour is
 * BaseDialogFragment's.
 */
public abstract class BaseDialog<T extends BActivity> extends BaseDialogFragment<T> {
}
