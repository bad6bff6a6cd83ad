package basepopup;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

/**
 * A BasePopup that drops down from its anchor view.
 */
public abstract class BaseAnchorPopup extends BasePopup {

    public BaseAnchorPopup(BaseActivity activity, boolean initNow) {
        super(activity, initNow);
    }

    @Override
    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
