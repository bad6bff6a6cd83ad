/*
 * Keeps a row of tappable source tag views, a TagStore's tag collection and a second container of
 * removable chips in step. bindSourceTags must run first: it indexes each source TextView by its
 * text, restores its selected state from the store and wires its click toggle. Selecting a tag
 * records it in the store and shows a chip for it, reusing detached chips from a pool before
 * inflating new ones. Deselecting, either from the source view or from the chip's remove button,
 * drops the tag from the store and returns its chip to the pool.
 */
package app.ui.common;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import tuple.TagHolder;

import helper.TagStore;

public class FeedbackTagGroup {

    private final TagStore tagStore;
    private final FlexboxLayout sourceTags;
    private final FlexboxLayout selectedContainer;
    // Slot 0 holds the source tag view, slot 1 the selected chip (or null)
    private final Map<String, TagHolder> tagViews;
    /**
     * Chips taken out of selectedContainer wait here until the next selectTag needs one.
     */
    private final LinkedList<View> recycledViews;
    private final LayoutInflater inflater;

    public FeedbackTagGroup(TagStore tagStore, FlexboxLayout sourceTags, FlexboxLayout selectedContainer) {
        this.tagStore = tagStore;
        this.sourceTags = sourceTags;
        this.selectedContainer = selectedContainer;
        this.tagViews = new HashMap<>();
        this.recycledViews = new LinkedList<>();
        this.inflater = LayoutInflater.from(selectedContainer.getContext());
    }

    public void bindSourceTags() {
        for (int i = 0; i < sourceTags.getChildCount(); i++) {
            TextView view = (TextView) sourceTags.getChildAt(i);
            String tagName = view.getText().toString();
            tagViews.put(tagName, TagHolder.of(view, null));
            // The selected state comes from the store, so tags saved earlier appear already
            // chosen.
            view.setSelected(tagStore.getTags().contains(tagName));
            view.setOnClickListener(v -> {
                // The state is read before it is flipped, so a view that was not selected leads to
                // selectTag and a selected one leads to deselectTag.
                boolean selected = view.isSelected();
                view.setSelected(!selected);
                if (!selected) {
                    selectTag(tagName);
                } else {
                    deselectTag(tagName);
                }
            });
            // This rebuilds the chips for tags restored from the store. selectTag adds a tag only
            // when it is absent, so the store gets no duplicate here.
            if (view.isSelected()) {
                selectTag(tagName);
            }
        }
    }

    /**
     * Styles the chip views by their theme tag and returns true for the three tags it handles; any
     * other tag returns false.
     */
    private final ThemeListener skinHandler = new ThemeListener() {
        @Override
        public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
            if ("itemSelectedTag".equals(tag)) {
                view.setBackground(DrawableUtils.createRoundBackground(skin.isDark() ? 0x0d000000 : 0x0dffffff,
                        skin.isDark() ? 0x26000000 : 0x33ffffff, 1000F));
                return true;
            } else if ("itemSelectedTagText".equals(tag)) {
                ((TextView) view).setTextColor(skin.getTextColor());
                return true;
            } else if ("itemSelectedTagIcon".equals(tag)) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.isDark() ? 0x4d000000 : 0x66ffffff));
                view.setBackground(DrawableUtils.createBackground(skin.isDark() ? 0x0d000000 : 0x0dffffff,
                        skin.isDark() ? 0x26000000 : 0x33ffffff));
                return true;
            }
            return false;
        }
    };

    private void selectTag(String tag) {
        if (!tagStore.getTags().contains(tag)) {
            tagStore.getTags().add(tag);
        }
        TagHolder tagHolder = tagViews.get(tag);
        // A tag with no bound source view, or one that already has a chip, gets no chip. It is
        // still added to the store above.
        if (tagHolder == null || tagHolder.get(1) != null) {
            return;
        }

        View view;
        if (recycledViews.isEmpty()) {
            view = inflater.inflate(R.layout.activity_feedback_tag_selected_item, selectedContainer, false);
            // Only freshly inflated chips are registered here; a pooled chip was registered when
            // it was first inflated.
            ThemeManager.getInstance().register(view, skinHandler);
        } else {
            view = recycledViews.removeFirst();
        }
        TextView tagName = view.findViewById(R.id.item_tag_name);
        ImageView remove = view.findViewById(R.id.item_tag_remove);
        tagName.setText(tag);
        // The listener is set again on every bind, so a pooled chip acts on the tag it now shows.
        // It clears the source view's selection as well, keeping both sides in step.
        remove.setOnClickListener(v -> {
            ((View) tagHolder.get(0)).setSelected(false);
            tagStore.getTags().remove(tag);
            selectedContainer.removeView(view);
            recycledViews.add(view);
            // Clearing slot 1 lets a later selectTag for this tag build a new chip instead of
            // returning early.
            tagHolder.set(1, null);
        });
        ViewUtils.setRoundedCorner(remove, DensityUtils.dpToPx(view.getContext(), 4.0F));
        tagHolder.set(1, view);
        selectedContainer.addView(view);
    }

    private void deselectTag(String tag) {
        // The tag is removed from the store even when it has no chip.
        tagStore.getTags().remove(tag);
        TagHolder tagHolder = tagViews.get(tag);
        if (tagHolder == null) return;
        View view = (View) tagHolder.get(1);
        if (view == null) return;
        selectedContainer.removeView(view);
        recycledViews.add(view);
        tagHolder.set(1, null);
    }
}
