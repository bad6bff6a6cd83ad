/*
 * Shows an expandable FAQ list on top of ItemListAdapter. Each FaqHolder binds a FaqItem's
 * numbered question, its answer and an optional extra answer. refreshSelected redraws whatever
 * clicks can change: expansion, card background, vote tints and the action button. Header and vote
 * clicks write their change into the FaqItem and then call refreshSelected, so the state lives in
 * the items rather than in the views and survives rebinding. Action clicks are forwarded to the
 * FaqActionListener according to the item's action type.
 */
package ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.ui.common.FaqItem;
import app.ui.common.FaqTextUtils;
import helper.StoragePermissionHelper;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.DensityUtils;
import util.ToastUtil;
import util.ViewUtils;

import media.music.musicplayer.R;

public class FaqAdapter extends ItemListAdapter {

    /**
     * Receives the action button's clicks: action type 1 calls onAllowBackgroundPlaying and type 2
     * calls onScanLibrary.
     */
    public interface FaqActionListener {
        void onAllowBackgroundPlaying();

        void onScanLibrary();
    }

    /**
     * Passed to ThemeManager each time a row is bound.
     */
    private final ThemeListener themeListener;
    private final FaqActionListener actionListener;

    public FaqAdapter(
            LayoutInflater inflater,
            ThemeListener themeListener,
            FaqActionListener actionListener) {
        super(inflater);
        this.themeListener = themeListener;
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public FaqAdapter.FaqHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_faq, parent, false);
        return new FaqAdapter.FaqHolder(this, view);
    }

    /**
     * Inner rather than static so its click lambdas can reach actionListener and themeListener.
     */
    public class FaqHolder extends ItemHolder {

        private final View card;
        private final View header;
        private final TextView question;
        private final ImageView arrow;
        private final View expandPanel;
        private final TextView answerView;
        private final TextView extraAnswerView;
        private final TextView actionButton;
        private final View helpfulButton;
        private final View unhelpfulButton;
        private final ImageView helpfulIcon;
        private final TextView helpfulText;
        private final ImageView unhelpfulIcon;
        private final TextView unhelpfulText;

        public FaqHolder(ItemListAdapter adapter, @NonNull View itemView) {
            super(adapter, itemView);
            // Removes the row-level click listener, so taps only act through the header and the
            // buttons.
            itemView.setOnClickListener(null);
            this.card = itemView.findViewById(R.id.faq_card);
            this.header = itemView.findViewById(R.id.faq_header);
            this.question = itemView.findViewById(R.id.faq_question);
            this.arrow = itemView.findViewById(R.id.faq_arrow);
            this.expandPanel = itemView.findViewById(R.id.faq_expand_panel);
            this.answerView = itemView.findViewById(R.id.faq_answer);
            this.extraAnswerView = itemView.findViewById(R.id.faq_answer_extra);
            this.actionButton = itemView.findViewById(R.id.faq_btn_action);
            this.helpfulButton = itemView.findViewById(R.id.faq_btn_helpful);
            this.unhelpfulButton = itemView.findViewById(R.id.faq_btn_unhelpful);
            this.helpfulIcon = itemView.findViewById(R.id.faq_btn_helpful_icon);
            this.helpfulText = itemView.findViewById(R.id.faq_btn_helpful_text);
            this.unhelpfulIcon = itemView.findViewById(R.id.faq_btn_unhelpful_icon);
            this.unhelpfulText = itemView.findViewById(R.id.faq_btn_unhelpful_text);
            // The header gets 16 dp corners, while the card background drawn in
            // applyCardBackground uses 10 dp.
            ViewUtils.applyCornerRadius(header, DensityUtils.dp2px(header.getContext(), 16));
            header.setOnClickListener(
                    v -> {
                        // item is the base holder's bound item and is null until the first bind.
                        if (item == null) {
                            return;
                        }
                        FaqItem faqItem = (FaqItem) item;
                        faqItem.setExpanded(!faqItem.isExpanded());
                        refreshSelected();
                    });
            actionButton.setOnClickListener(
                    v -> {
                        if (item == null || actionListener == null) {
                            return;
                        }
                        // Any action type other than 1 or 2 ignores the click.
                        if (((FaqItem) item).getActionType() == 1) {
                            actionListener.onAllowBackgroundPlaying();
                        } else if (((FaqItem) item).getActionType() == 2) {
                            actionListener.onScanLibrary();
                        }
                    });
            helpfulButton.setOnClickListener(
                    v -> {
                        if (item == null) {
                            return;
                        }
                        ((FaqItem) item).setVote(1);
                        refreshSelected();
                        ToastUtil.show(v.getContext(), R.string.faq_helpful_thanks, 0);
                    });
            unhelpfulButton.setOnClickListener(
                    v -> {
                        if (item == null) {
                            return;
                        }
                        ((FaqItem) item).setVote(2);
                        refreshSelected();
                        ToastUtil.show(v.getContext(), R.string.faq_unhelpful_thanks, 0);
                    });
        }

        @Override
        public void bindItem(Object item) {
            // Routes the untyped call to the FaqItem overload; every bound item must be a FaqItem.
            bindItem((FaqItem) item);
        }

        public void bindItem(FaqItem item) {
            // The adapter position is -1 when the holder is not attached to a position.
            int position = getAdapterPosition();
            // Numbering follows the row position when there is one: the row at position 2 reads
            // "3. …". Otherwise the item's own index is used.
            question.setText(
                    (position >= 0 ? position + 1 : item.getIndex())
                            + ". "
                            + itemView.getResources().getString(item.getQuestionRes()));
            answerView.setText(FaqTextUtils.getAnswer(itemView.getContext(), item));
            CharSequence extra = FaqTextUtils.getExtraAnswer(itemView.getContext(), item);
            // A null extra answer hides its view, so rows without one take no space for it.
            if (extra != null) {
                extraAnswerView.setText(extra);
                ViewUtils.setGone(extraAnswerView, false);
            } else {
                ViewUtils.setGone(extraAnswerView, true);
            }
            ThemeManager.getInstance().applyTheme(itemView, themeListener);
        }

        @Override
        public void refreshSelected() {
            // Nothing is redrawn before an item has been bound.
            if (item == null) {
                return;
            }
            boolean expanded = ((FaqItem) item).isExpanded();
            expandPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
            arrow.setSelected(expanded);
            applyCardBackground();
            updateVoteState(((FaqItem) item).getVote());
            updateActionButton((FaqItem) item);
        }

        private void updateActionButton(FaqItem item) {
            int actionType = item.getActionType();
            // Type 1 hides its button once StoragePermissionHelper reports the permission granted.
            // Type 2 always shows its button, and any other type hides it.
            if (actionType == 1) {
                boolean granted = StoragePermissionHelper.isGranted(itemView.getContext());
                actionButton.setText(R.string.faq_allow_background_playing);
                ViewUtils.setGone(actionButton, granted);
            } else if (actionType == 2) {
                actionButton.setText(R.string.scan_library);
                ViewUtils.setGone(actionButton, false);
            } else {
                ViewUtils.setGone(actionButton, true);
            }
        }

        private void tintVoteButton(ImageView icon, TextView text, int color) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
            text.setTextColor(color);
        }

        private void applyCardBackground() {
            ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();
            int radius = DensityUtils.dp2px(itemView.getContext(), 10);
            // Light skins get a faint black fill and dark skins a faint white fill, so the card
            // stands out slightly on either background.
            int fillColor = skin.isLight() ? 0x08000000 : 0x1AFFFFFF;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(fillColor);
            card.setBackground(drawable);
        }

        private void updateVoteState(int vote) {
            ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();
            // Unvoted buttons use the skin's text color at alpha 128 of 255, about half opacity,
            // and the chosen one uses the accent color.
            int defaultColor = ColorUtils.setAlphaComponent(skin.getTextColor(), 128);
            int selectedColor = skin.getAccentColor();
            // A vote of 0 or any value other than 1 or 2 leaves both buttons in the default color.
            boolean helpfulChecked = vote == 1;
            boolean unhelpfulChecked = vote == 2;
            tintVoteButton(helpfulIcon, helpfulText, helpfulChecked ? selectedColor : defaultColor);
            tintVoteButton(
                    unhelpfulIcon, unhelpfulText, unhelpfulChecked ? selectedColor : defaultColor);
        }
    }
}
