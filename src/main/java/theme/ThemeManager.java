/*
 * A singleton that holds one CustomColorThemeFactory and exposes it, the current skin and many
 * aliases that behave the same. Views are painted by two routes: applySkin(root, skin, listener)
 * walks a tree once, while register puts the view in a weak map that dispatchSkinChanged repaints
 * from. That map is the only shared mutable state. It is locked for each read and write and copied
 * before painting, so painting never holds the lock. The recycler divider and dialog edit text
 * tags are painted here rather than by the factory.
 */
package theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import app.skin.BaseThemeFactory;
import app.theme.CustomColorThemeFactory;
import app.theme.DialogTags;
import media.music.musicplayer.R;

/**
 * Entry point of the skin engine. Views carry skin tags: a String view tag (several names may be
 * joined with "|"), or a name stored under R.id.skin_tag, DialogTags.EDIT_TEXT or
 * DialogTags.RECYCLER_DIVIDER. Applying a skin walks a view tree and, for each tag, asks the given
 * listener first, then the built-in tags here, then the factory's applier. Registered views are
 * painted again whenever the skin changes, until they are unregistered or collected.
 */
public class ThemeManager {
    public static final String TAG_RECYCLER_DIVIDER = "TAG_RECYCLER_DIVIDER";
    public static final String TAG_DIALOG_EDIT_TEXT = "TAG_DIALOG_EDIT_TEXT";
    /**
     * After the plain String tag, these keys are checked on each view in this order.
     */
    private static final int[] TAG_KEYS = {R.id.skin_tag, DialogTags.EDIT_TEXT, DialogTags.RECYCLER_DIVIDER};

    private static final ThemeManager INSTANCE = new ThemeManager();

    private final BaseThemeFactory factory = new CustomColorThemeFactory();
    /**
     * Weak keys let a registered view be garbage-collected even if unregister is never called.
     */
    private final Map<View, ThemeListener> registered = new WeakHashMap<>();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public BaseThemeFactory getFactory() {
        return factory;
    }

    public BaseThemeFactory getSkinFactory() {
        return factory;
    }

    public BaseThemeFactory getThemeFactory() {
        return factory;
    }

    public ThemeSkin getCurrentSkin() {
        // Every getter alias below ends here, so the current skin is kept only in the factory.
        return factory.getCurrentTheme();
    }

    public ThemeSkin getSkin() {
        return getCurrentSkin();
    }

    public ThemeSkin getTheme() {
        return getCurrentSkin();
    }

    public ThemeSkin getCurrentTheme() {
        return getCurrentSkin();
    }

    /** Makes the skin current, saves it and repaints every screen and registered view. */
    public void applySkin(ThemeSkin skin) {
        factory.applyTheme(skin, true, true);
    }

    public void setTheme(ThemeSkin skin) {
        applySkin(skin);
    }

    public void setCurrentTheme(ThemeSkin skin) {
        applySkin(skin);
    }

    /** Called by the factory when a skin is applied: repaints the registered views. */
    public void dispatchSkinChanged(ThemeSkin skin) {
        ArrayList<Map.Entry<View, ThemeListener>> entries;
        synchronized (registered) {
            // The entries are snapshotted under the lock, so views registered or removed while
            // painting cannot disturb the loop.
            entries = new ArrayList<>(registered.entrySet());
        }
        for (Map.Entry<View, ThemeListener> entry : entries) {
            // Each view is repainted with the listener it was registered with; with null, only the
            // built-in tags and the factory's applier paint it.
            applySkin(entry.getKey(), skin, entry.getValue());
        }
    }

    /** Paints the view now and again on every skin change. */
    public void register(View view, ThemeListener listener) {
        synchronized (registered) {
            // Registering the same view again replaces its listener instead of adding a second
            // entry.
            registered.put(view, listener);
        }
        // The view is painted at once with the current skin, so it matches before any later skin
        // change.
        applySkin(view, getCurrentSkin(), listener);
    }

    public void registerView(View view, ThemeListener listener) {
        register(view, listener);
    }

    public void unregister(View view) {
        synchronized (registered) {
            // Stops repaints at once; otherwise the view leaves the map only after it is
            // collected.
            registered.remove(view);
        }
    }

    /** Gives the view one skin tag and registers it. */
    public void addView(View view, String tag) {
        // The tag is stored under R.id.skin_tag, one of TAG_KEYS, so applyToView finds it.
        view.setTag(R.id.skin_tag, tag);
        register(view, null);
    }

    // Painting a view tree once.

    public void applySkin(View root, ThemeSkin skin, ThemeListener listener) {
        if (root == null || skin == null) {
            return;
        }
        // The parent is painted before its children, depth first, and the same listener is passed
        // down the whole tree.
        applyToView(root, skin, listener);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), skin, listener);
            }
        }
    }

    public void applySkinTo(View root, ThemeSkin skin, ThemeListener listener) {
        applySkin(root, skin, listener);
    }

    public void applyTheme(View root, ThemeListener listener) {
        applySkin(root, getCurrentSkin(), listener);
    }

    public void applyCurrentSkin(View root, ThemeListener listener) {
        applyTheme(root, listener);
    }

    public void bindView(View root, ThemeListener listener) {
        applyTheme(root, listener);
    }

    public void applyTheme(View root) {
        applyTheme(root, null);
    }

    public void applySkin(View root) {
        applyTheme(root, null);
    }

    public void applyView(View root) {
        applyTheme(root, null);
    }

    public void applyViewTheme(View root) {
        applyTheme(root, null);
    }

    public void applyDefaultSkin(View root) {
        applyTheme(root, null);
    }

    public void bindView(View root) {
        applyTheme(root, null);
    }

    /** Stores a skin tag on the view under the given key and paints the view. */
    public void applyTag(View view, int key, String tag) {
        // The tag is set before painting because applyToView reads tags from the view itself. The
        // view is painted only this once, because it is not registered.
        view.setTag(key, tag);
        applyTheme(view, null);
    }

    public void applyTheme(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    public void applySkinTag(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    public void applyViewSkin(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    public void applyDivider(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    public void applyRecyclerDivider(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    public void addRecyclerDivider(View view, int key, String tag) {
        applyTag(view, key, tag);
    }

    /** Stores a skin tag on the view and registers it. */
    public void register(View view, int key, String tag) {
        view.setTag(key, tag);
        register(view, null);
    }

    public void registerView(View view, int key, String tag) {
        register(view, key, tag);
    }

    private void applyToView(View view, ThemeSkin skin, ThemeListener listener) {
        ArrayList<Object> tags = new ArrayList<>();
        if (view.getTag() instanceof String) {
            // For example, the tag "themeColor | textColor" splits into "themeColor" and
            // "textColor" once trimmed.
            for (String name : ((String) view.getTag()).split("\\|")) {
                tags.add(name.trim());
            }
        }
        for (int key : TAG_KEYS) {
            Object tag = view.getTag(key);
            // contains compares with equals, so a keyed tag equal to a name from the plain String
            // tag is not painted twice.
            if (tag != null && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        for (Object tag : tags) {
            // A listener that returns true claims the tag, and nothing else paints it.
            if (listener != null && listener.applyTheme(skin, tag, view)) {
                continue;
            }
            // Built-in tags never reach the factory's applier, even when the view is not the
            // expected type.
            if (!applyBuiltIn(skin, tag, view)) {
                factory.getApplier().applyTheme(skin, tag, view);
            }
        }
    }

    private boolean applyBuiltIn(ThemeSkin skin, Object tag, View view) {
        if (TAG_RECYCLER_DIVIDER.equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The loop walks backwards so that removing at i does not shift the decorations
                // still to be checked; this drops dividers left by earlier skins before adding a
                // new one.
                for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                    if (recyclerView.getItemDecorationAt(i) instanceof DividerDecoration) {
                        recyclerView.removeItemDecorationAt(i);
                    }
                }
                // When a skin hides dividers, the old ones are still removed, so switching to that
                // skin clears them.
                if (skin.isDividerVisible()) {
                    recyclerView.addItemDecoration(new DividerDecoration(skin.getDividerColor()));
                }
            }
            return true;
        }
        if (TAG_DIALOG_EDIT_TEXT.equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(skin.getTextColor());
                editText.setHintTextColor(skin.getHintColor());
                // The focused state comes first because ColorStateList uses the first matching
                // state set and the empty set matches anything. A focused field gets the theme
                // colour; otherwise it gets the unselected colour.
                ViewCompat.setBackgroundTintList(editText, new ColorStateList(
                        new int[][]{{android.R.attr.state_focused}, {}},
                        new int[]{skin.getThemeColor(), skin.getUnselectedColor()}));
            }
            return true;
        }
        return false;
    }

    /** A one-pixel line under every list row. */
    static class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        DividerDecoration(int color) {
            paint.setColor(color);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves one pixel below each row, which is where onDraw paints the line, so the
            // line never overlaps the next row.
            outRect.set(0, 0, 0, 1);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Only attached children get a line, drawn from each child's bottom edge and inset by
            // the list's left and right padding.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
            }
        }
    }
}
