package basepopup;

import android.content.Context;

/**
 * One row of a BasePopup: a title string, optionally a section header, a checked mark or an arrow
 * that says the row opens another popup.
 */
public class PopupItem {

    private final int titleRes;
    private final boolean header;
    private final boolean checked;
    private final boolean arrow;
    private String summary;

    protected PopupItem(int titleRes, boolean header, boolean checked, boolean arrow) {
        this.titleRes = titleRes;
        this.header = header;
        this.checked = checked;
        this.arrow = arrow;
    }

    public static PopupItem create(int titleRes) {
        return new PopupItem(titleRes, false, false, false);
    }

    public static PopupItem createChecked(int titleRes, boolean checked) {
        return new PopupItem(titleRes, false, checked, false);
    }

    public static PopupItem createWithArrow(int titleRes) {
        return new PopupItem(titleRes, false, false, true);
    }

    public static PopupItem createHeader(int titleRes) {
        return new PopupItem(titleRes, true, false, false);
    }

    /**
     * A second, smaller line under the title.
     */
    public PopupItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean hasArrow() {
        return arrow;
    }
}
