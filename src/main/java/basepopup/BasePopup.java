/*
 * Builds a PopupWindow whose content is an inflated layout when getLayoutRes is nonzero, or
 * otherwise a ListView of the PopupItems from createItems, sized to the widest title. init must
 * run before show or dismiss, since both use popupWindow; the constructor runs it only when
 * initNow is true. show records the anchor and hands placement to showAt, which by default
 * combines getOffsets and getGravity in showAtLocation. List taps skip headers and reach the
 * PopupItem overload of onItemClick, which dismisses by default. Colours come from ThemeManager's
 * current skin.
 */
package basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * A PopupWindow over the activity. By default it lists the PopupItems of createItems and calls
 * onItemClick with the tapped one; a subclass with getLayoutRes shows that layout instead.
 * Subclasses whose overrides read their own fields pass initNow false and call init() once the
 * fields are set.
 */
public abstract class BasePopup implements AdapterView.OnItemClickListener {

    protected final Activity activity;
    /**
     * Null until init runs.
     */
    protected PopupWindow popupWindow;
    protected View contentView;
    /**
     * Set by show and kept after dismiss.
     */
    protected View anchorView;
    /**
     * Filled only by init in list mode and stays empty for a layout; every element is cast to
     * PopupItem when it is clicked, drawn or measured.
     */
    private List items = new ArrayList();

    public BasePopup(BaseActivity activity, boolean initNow) {
        this.activity = activity;
        // Calling init here runs subclass overrides before the subclass's own field initialisers,
        // which is why initNow can defer it.
        if (initNow) {
            init();
        }
    }

    protected void init() {
        // Stays WRAP_CONTENT for a layout; in list mode it becomes the pixel width from
        // measureListWidth.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int layoutRes = getLayoutRes();
        if (layoutRes != 0) {
            contentView = activity.getLayoutInflater().inflate(layoutRes, null);
        } else {
            // items must be set before the adapter and measureListWidth read it.
            items = createItems();
            ListView listView = new ListView(activity);
            listView.setDivider(null);
            listView.setAdapter(new ItemAdapter());
            listView.setOnItemClickListener(this);
            contentView = listView;
            width = measureListWidth();
        }
        popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        // The skin is read once here, so an instance built before a theme change keeps the old
        // background.
        popupWindow.setBackgroundDrawable(getBackground());
        // 0 leaves the platform's default animation.
        if (getAnimStyle() != 0) {
            popupWindow.setAnimationStyle(getAnimStyle());
        }
    }

    protected List createItems() {
        return new ArrayList();
    }

    /**
     * A layout to show instead of the item list; 0 for the list.
     */
    protected int getLayoutRes() {
        return 0;
    }

    protected int getAnimStyle() {
        return 0;
    }

    protected Drawable getBackground() {
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * Room in pixels a row needs beside its text (padding, check mark, arrow).
     */
    protected int getItemWidth(Context context) {
        // Added to the widest text width in measureListWidth, e.g. 128 px at density 2.
        return dp(64);
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /**
     * Where showAt places the popup, in screen pixels: by default right under the anchor.
     */
    protected int[] getOffsets(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Moves y from the anchor's top edge to its bottom edge, e.g. an anchor at y 300 that is
        // 100 tall gives y 400.
        location[1] += anchor.getHeight();
        return location;
    }

    public void show(View anchor) {
        anchorView = anchor;
        showAt(anchor);
    }

    protected void showAt(View anchor) {
        int[] offsets = getOffsets(anchor);
        // With the default TOP|START gravity the offsets count from the top-left corner, matching
        // the screen coordinates of getOffsets.
        popupWindow.showAtLocation(anchor, getGravity(), offsets[0], offsets[1]);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Subclasses override this to act on the item; calling super keeps the dismiss.
     */
    protected void onItemClick(PopupItem item) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter draws, so header rows can be tapped but do
        // nothing.
        PopupItem item = (PopupItem) items.get(position);
        if (!item.isHeader()) {
            onItemClick(item);
        }
    }

    /**
     * Shows the item's title in the row: headers dimmed, checked rows in the accent colour, rows
     * with an arrow marked with one.
     */
    protected void bindItem(TextView itemText, PopupItem item, ThemeSkin skin) {
        String title = item.getTitle(activity);
        if (item.hasArrow()) {
            // measureListWidth reserves this same suffix for every row, so adding it never widens
            // the row beyond the popup.
            title += "  \u203A";
        }
        if (item.getSummary() != null) {
            title += "\n" + item.getSummary();
        }
        itemText.setText(title);
        if (item.isHeader()) {
            // Keeps the RGB of the text colour and sets its alpha to 0x99, e.g. 0xFF202020 becomes
            // 0x99202020.
            itemText.setTextColor((skin.getTextColor() & 0x00FFFFFF) | 0x99000000);
        } else {
            itemText.setTextColor(item.isChecked() ? skin.getAccentColor() : skin.getTextColor());
        }
    }

    private int measureListWidth() {
        Paint paint = new Paint();
        // Measures at 15sp, the size getView gives its rows, so measured and drawn text match.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                activity.getResources().getDisplayMetrics()));
        float widest = 0;
        for (Object item : items) {
            // Every title is measured with the arrow suffix, whether or not its row shows one.
            widest = Math.max(widest, paint.measureText(((PopupItem) item).getTitle(activity) + "  \u203A"));
        }
        // Truncates the float and then adds the room for padding and marks, e.g. widest 180.7 with
        // 128 extra gives 308.
        return (int) widest + getItemWidth(activity);
    }

    private int dp(float value) {
        // Truncates, e.g. 48 dp at density 1.5 gives 72 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items carry no ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView only gets views from this adapter, so a recycled view is always a
            // TextView; its style is set once and bindItem refreshes text and colour on every
            // call.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMinHeight(dp(48));
                textView.setPadding(dp(16), 0, dp(16), 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            bindItem(textView, (PopupItem) items.get(position), ThemeManager.getInstance().getCurrentSkin());
            return textView;
        }
    }
}
