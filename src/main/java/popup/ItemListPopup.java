/*
 * Shows a caller-supplied list of popup items above its anchor, aligned to the right edge, or the
 * left in RTL. A click dismisses the popup first and then passes the item to the listener, with a
 * null view and position 0.
 */
package popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import listener.ItemClickListener;

import media.music.musicplayer.R;

import util.CollectionUtils;
import util.DensityUtils;
import util.RtlUtils;

public class ItemListPopup extends BasePopup {

    private final List items;
    private final ItemClickListener itemClickListener;

    public ItemListPopup(BaseActivity activity, List items, ItemClickListener itemClickListener) {
        super(activity, false);
        this.items = items;
        this.itemClickListener = itemClickListener;
        // init() runs only after items and the listener are assigned, and createItems returns that
        // same items field.
        init();
    }

    @Override
    protected List createItems() {
        return items;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (RtlUtils.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        itemClickListener.onMenuItemClick(item, null, 0);
    }

    @Override
    protected int[] getOffsets(View anchor) {
        // Place the popup above the anchor, one 48dp row per item
        int height = DensityUtils.dp2px(activity, 48.0f) * CollectionUtils.getSize(items) + 10;
        // For example, 3 items at 2x density give 96 * 3 + 10 = 298 px, so y becomes the anchor's
        // screen y minus 298.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x is forced to 0 whatever the anchor's screen x is, leaving horizontal placement to
        // getGravity.
        location[0] = 0;
        location[1] -= height;
        return location;
    }
}
