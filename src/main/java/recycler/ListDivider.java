/*
 * Reserves a gap after every row except the last and paints the drawable into it. getItemOffsets
 * and onDraw both use isLast, so the reserved space and the painted area stay in step. onDraw adds
 * each row's translation so that dividers follow moving rows. In vertical lists it also moves the
 * start margin to the right edge for right-to-left layouts. Each setter returns this, so calls can
 * be chained.
 */
package recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line between the rows of a list: height px thick, drawn with the drawable and indented
 * by marginStart on the row's start side. The last row gets no divider.
 */
public class ListDivider extends RecyclerView.ItemDecoration {

    /**
     * Any value other than VERTICAL is treated as horizontal.
     */
    private int orientation = RecyclerView.VERTICAL;
    private int height = 1;
    private int marginStart;
    /**
     * While this is null, the gaps are still reserved but nothing is painted.
     */
    private Drawable drawable;

    public ListDivider setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public ListDivider setHeight(int height) {
        this.height = height;
        return this;
    }

    public ListDivider setMarginStart(int marginStart) {
        this.marginStart = marginStart;
        return this;
    }

    public ListDivider setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    private boolean isLast(View child, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        // Rows with no adapter position, and any row when there is no adapter, count as last and
        // get no gap; with 5 items, position 4 is last.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            // A vertical list reserves the gap below the row, a horizontal one to its right.
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            return;
        }
        boolean rtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Rounded translations move the divider together with a row that is being animated or
            // swiped.
            int translationX = Math.round(child.getTranslationX());
            int translationY = Math.round(child.getTranslationY());
            if (orientation == RecyclerView.VERTICAL) {
                // With a width of 400, no padding and marginStart 16, the line spans 16 to 400 in
                // left-to-right layouts and 0 to 384 in right-to-left ones.
                int left = parent.getPaddingLeft() + (rtl ? 0 : marginStart);
                int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? marginStart : 0);
                // Starts at the row's bottom edge, inside the gap that getItemOffsets reserved.
                int top = child.getBottom() + translationY;
                drawable.setBounds(left + translationX, top, right + translationX, top + height);
            } else {
                int left = child.getRight() + translationX;
                // In horizontal lists the margin is always applied at the top, whatever the layout
                // direction.
                int top = parent.getPaddingTop() + marginStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                drawable.setBounds(left, top + translationY, left + height, bottom + translationY);
            }
            drawable.draw(canvas);
        }
    }
}
