package menu;

import basepopup.PopupItem;

/**
 * An entry of the edit screen's action bar: a title string, which is also its id, and an icon.
 * Entries past the bar are shown in an ItemListPopup, hence a PopupItem.
 */
public class MenuItemData extends PopupItem {

    private int iconRes;

    private MenuItemData(int titleRes) {
        super(titleRes, false, false, false);
    }

    public static MenuItemData of(int titleRes) {
        return new MenuItemData(titleRes);
    }

    public MenuItemData withIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getId() {
        return getTitleRes();
    }

    public int getIconRes() {
        return iconRes;
    }
}
