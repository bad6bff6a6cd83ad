/*
 * Menu layout for bottom-sheet dialogs. createContentView reads the arguments, then inflates a
 * fixed layout with a title area, a RecyclerView and a bottom area. Subclasses fill each area
 * through hooks called in that order. Items are MenuItem2 values with a text resource, an optional
 * literal text and an icon resource. applyTheme styles views tagged dialogItem or
 * dialogItemBackground with the skin's item colours.
 */
package app.dialog.menu;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.music.musicplayer.R;

import theme.ThemeSkin;

import util.DrawableUtils;
import util.ViewUtils;

public abstract class BottomMenuDialog extends BaseMusicMenuDialog {
    protected RecyclerView recyclerView;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        // Assigned to the field here, so the setup hooks below can already reach it through
        // contentView.
        contentView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout titleContainer = contentView.findViewById(R.id.bottom_recycler_title_container);
        recyclerView = contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout bottomContainer = contentView.findViewById(R.id.bottom_recycler_bottom_container);
        setupTitleContainer(inflater, titleContainer);
        setupRecyclerView(inflater, recyclerView);
        setupBottomContainer(inflater, bottomContainer);
        return contentView;
    }

    protected void setupTitleContainer(LayoutInflater inflater, LinearLayout titleContainer) {

    }

    protected void setupBottomContainer(LayoutInflater inflater, LinearLayout bottomContainer) {

    }

    public void readArguments(Bundle bundle) {

    }

    @Override
    protected void requestDisallowIntercept(boolean requestDisallowIntercept) {
        // Passes the request to both the coordinator and the list.
        super.requestDisallowIntercept(requestDisallowIntercept);
        if (recyclerView != null) {
            recyclerView.requestDisallowInterceptTouchEvent(requestDisallowIntercept);
        }
    }

    protected void setupRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {

    }

    /**
     * Raw List; GridAdapter casts each element to MenuItem2.
     */
    protected abstract List getItems();

    protected abstract void onItemClick(MenuItem2 item);

    /**
     * Hook for refreshing one item's view after the item changed; GridMenuDialog rebinds its cell.
     */
    protected void onItemUpdated(MenuItem2 item) {

    }

    /**
     * Built through create. When text is non-null, it is shown instead of textResId.
     */
    public static class MenuItem2 {
        protected String text;
        protected int textResId;
        protected int iconResId;

        protected MenuItem2() {
        }

        public static MenuItem2 create(int textResId, int iconResId) {
            MenuItem2 item = new MenuItem2();
            item.textResId = textResId;
            item.iconResId = iconResId;
            return item;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getTextResId() {
            return textResId;
        }

        /**
         * Returns this so it can be chained after create, e.g. MenuItem2.create(textId,
         * iconId).withText(name).
         */
        public MenuItem2 withText(String text) {
            this.text = text;
            return this;
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Returns true for a dialogItem tag even when the view is neither a TextView nor an
        // ImageView, leaving that view unchanged.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getDialogItemColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getDialogItemColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(tag)) {
            // The state drawable uses 0 for the normal state and the skin's pressed colour for the
            // pressed state.
            ViewUtils.setBackground(view, DrawableUtils.createStateDrawable(0, skin.getDialogItemPressedColor()));
            return true;
        }
        return false;
    }
}
