package widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of buttons, found in a container by their tag, of which one is selected at a time.
 */
public class ToggleGroup implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        /**
         * Return true to accept the new selection.
         */
        boolean onCheckedChanged(View view, int index);
    }

    private final List<View> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private int checkedIndex = -1;

    /**
     * Collects, in layout order, the views under container whose tag equals tag.
     */
    public void init(ViewGroup container, Object tag) {
        buttons.clear();
        collect(container, tag);
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
    }

    private void collect(ViewGroup group, Object tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (tag.equals(child.getTag())) {
                buttons.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tag);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View view) {
        int index = buttons.indexOf(view);
        if (index < 0 || index == checkedIndex) {
            return;
        }
        if (listener == null || listener.onCheckedChanged(view, index)) {
            setCheckedIndex(index);
        }
    }
}
