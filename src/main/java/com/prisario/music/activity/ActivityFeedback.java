/*
 * Collects user feedback and hands it to a FeedbackHelper that sends it. The feedback has typed
 * text, tags picked through FeedbackTagGroup, and image attachments shown in a horizontal list.
 * Submit stays disabled until the text has at least five non-whitespace characters. Image picks
 * and send results come back through onActivityResult, which gives them to the helper first and
 * shows a completion dialog once a send succeeds. A configuration change rebuilds the content but
 * keeps the typed text. The helper and the attachment adapter outlive rebuilds because initView
 * only creates them while they are null.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.music.activity.base.BaseActivity;

import core.TaskScheduler;

import media.music.musicplayer.R;

import app.ui.common.FeedbackTagGroup;

import ui.adapter.FeedbackAttachmentAdapter;

import ui.dialog.FeedbackCompletedDialog;

import util.ColorStateUtil;

import shape.CornerUtils;

import util.StateListUtils;
import util.DebugConfig;
import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.EditTextUtil;
import util.ImagePicker;
import util.StatusBarUtil;
import util.ViewUtils;

import helper.FeedbackHelper;
import helper.ToolbarUtil;

import theme.ThemeSkin;

public class ActivityFeedback extends BaseActivity {
    private FeedbackTagGroup tagGroup;
    private TextView submitButton;
    private EditText inputEdit;
    private FeedbackAttachmentAdapter attachmentAdapter;
    private RecyclerView attachmentRecycler;
    /**
     * Built once in initView. It owns the attachment list that the adapter, the pick callback and
     * the click listener all read and change.
     */
    private FeedbackHelper feedbackBuilder;

    private void submitFeedback() {
        // The trimmed or raw text is passed to the helper as content right before send, so only
        // what is in the box at submit time is sent.
        String input = EditTextUtil.getText(this.inputEdit, true);
        final FeedbackHelper helper = this.feedbackBuilder;
        this.feedbackBuilder.setContent(input);
        helper.send();
    }

    public static void start(Activity activity) {
        DimenUtil.startActivity(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected void onConfigChanged(boolean gridModeChanged) {
        super.onConfigChanged(gridModeChanged);
        // The adapter is detached from the old list before the rebuild, because initView attaches
        // the same adapter instance again.
        this.attachmentRecycler.setAdapter(null);
        // The typed text is read before createContent and written back afterwards. setText fires
        // inputWatcher, so the submit button's enabled state follows the restored text.
        Editable editable = this.inputEdit.getText();
        createContent(new Bundle());
        this.inputEdit.setText(editable);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View view) {
        if ("tagItemText".equals(key)) {
            // Text uses the skin color in one state and the fixed value -1 in the other. The
            // background switches between a neutral gradient and an accent gradient.
            int color = skin.getTextColor();
            ((TextView) view).setTextColor(StateListUtils.textColorList(color, -1));
            int pix = DensityUtils.dpToPx(view.getContext(), 48.0F);
            int solid = skin.isDarkMode() ? 218103808 : 452984831;
            int solidColor = skin.isDarkMode() ? 436207616 : 872415231;
            Drawable gradient = DrawableUtils.gradientRound(solid, solidColor, pix);
            Drawable d2 = DrawableUtils.gradientRound(skin.getAccentColor(), 872415231, pix);
            view.setBackground(StateListUtils.selectorDrawable(gradient, d2, null));
            return true;
        }
        if ("editBackground".equals(key)) {
            // A 10 dp rounded fill whose color depends on dark mode.
            view.setBackground(DrawableUtils.solidRound(DensityUtils.dpToPx(view.getContext(), 10.0F), skin.isDarkMode() ? 134217728 : 452984831));
            return true;
        }
        if ("inputEdit".equals(key)) {
            EditTextUtil.setStyle((EditText) view, skin.getTextColor(), skin.getAccentColor());
            return true;
        }
        if ("tagDisplay".equals(key)) {
            ((TextView) view).setTextColor(skin.getAccentColor());
            return true;
        }
        if ("toolbar".equals(key)) {
            ToolbarUtil.applyTheme((Toolbar) view, skin, false, null);
            return true;
        }
        if ("buttonConfirm".equals(key)) {
            int alpha = ColorUtils.setAlphaComponent(skin.getAccentColor(), 77);
            Drawable gradient = DrawableUtils.gradientRound(skin.getAccentColor(), 872415231, 1000f);
            Drawable solid = DrawableUtils.solidRound(1000f, alpha);
            view.setBackground(StateListUtils.stateDrawable(gradient, solid));
            ((TextView) view).setTextColor(StateListUtils.colorStateList(0xDE000000, -2130706433));
            return true;
        }
        return super.applyTheme(skin, key, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logging happens only while DebugConfig.enabled is set.
        if (DebugConfig.enabled)
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Order matters: the image-pick result is checked first, then the send result, and only a
        // result neither one claims reaches super.
        boolean handledImage = feedbackBuilder.handleImageResult(requestCode, resultCode, data, imagePickCallback);
        if (handledImage)
            return;
        boolean handledFeedback = feedbackBuilder.handleFeedbackResult(requestCode, resultCode, data);
        if (handledFeedback) {
            // The completion dialog is shown from a posted, named task rather than directly inside
            // onActivityResult.
            postTask(new TaskScheduler.NamedRunnable("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackCompletedDialog.newInstance().show(ActivityFeedback.this.getSupportFragmentManager(), null);
                }
            }, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.feedback);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_faq_entry);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.faq_menu_help) {
                ActivityFaq.start(this);
                return true;
            }
            return false;
        });
        CornerUtils.setRoundedCorners(root.findViewById(R.id.feedback_banner), DensityUtils.dpToPx(this, 10.0F));
        // Only the first initView builds the helper, so tags, attachments and settings carry over
        // when the content is rebuilt.
        if (feedbackBuilder == null) {
            feedbackBuilder = new FeedbackHelper(this)
                    .setAppName(getString(R.string.music_player))
                    .setVersion("8.1.3")
                    .setFileProvider(getString(R.string.file_provider_name))
                    .setAccentColor(ColorStateUtil.accent());
        }
        (tagGroup = new FeedbackTagGroup(feedbackBuilder, (FlexboxLayout) root.findViewById(R.id.feedback_tags), (FlexboxLayout) root.findViewById(R.id.feedback_flex_selected_tags))).bindSourceTags();

        submitButton = root.findViewById(R.id.feedback_submit);
        // Stays disabled until inputWatcher counts five non-whitespace characters. For example, "a
        // b c d" counts 4 and stays off, while "hi there" counts 7 and turns it on.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submitFeedback());

        inputEdit = root.findViewById(R.id.feedback_input);
        inputEdit.addTextChangedListener(inputWatcher);

        attachmentRecycler = root.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Created once with no items, and it reports clicks to attachmentListener.
        if (attachmentAdapter == null) {
            attachmentAdapter = new FeedbackAttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setItems(null);
            attachmentAdapter.setListener(attachmentListener);
        }
        attachmentRecycler.setAdapter(attachmentAdapter);

        ScrollView scrollView = root.findViewById(R.id.feedback_scroll_view);
        // The starting minimum height is four text lines' worth. For example, 16 px text gives a
        // 64 px minimum.
        inputEdit.setMinimumHeight((int) (inputEdit.getTextSize() * 4.0f));

        // Scroll to the bottom when the content overflows, otherwise let the input fill the free space.
        ViewUtils.doOnLayout(scrollView, () -> {
            int overflow = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
            if (overflow > 0) {
                scrollView.scrollTo(0, overflow);
                return;
            }
            int current = inputEdit.getMinimumHeight();
            // Free space is -overflow. Example: a 1000 px viewport with 800 px of content gives
            // overflow -200. With a 300 px input and 32 dp equal to 64 px, desired is 300 + 200 −
            // 64 = 436. That value is applied only if it is larger than the current minimum.
            int desired = inputEdit.getHeight() + -overflow - DensityUtils.dpToPx(scrollView.getContext(), 32.0F);
            if (desired > current) {
                inputEdit.setMinimumHeight(desired);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * Each picked image is added to the helper's list. The adapter is then given that list again,
     * and the view scrolls to its last position so the newest entry is visible.
     */
    private final ImagePicker.CheckCallback imagePickCallback = new ImagePicker.CheckCallback() {
        @Override
        public void onResult(Object result) {
            addAttachment((Uri) result);
        }

        public void addAttachment(Uri uri) {
            feedbackBuilder.getAttachments().add(uri);
            attachmentAdapter.setItems(feedbackBuilder.getAttachments());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };

    /**
     * Tapping the add placeholder, matched with equals, opens the image picker. Tapping any other
     * item removes the first equal URI from the helper's list and rebinds the adapter.
     */
    private final ItemClickListener attachmentListener = new ItemClickListener() {
        public void onAttachmentClick(Uri uri, View view, int position) {
            if (FeedbackAttachmentAdapter.addPlaceholder.equals(uri)) {
                feedbackBuilder.pickImage();
                return;
            }
            feedbackBuilder.getAttachments().remove(uri);
            attachmentAdapter.setItems(feedbackBuilder.getAttachments());
        }

        @Override
        public void onItemClick(Object result, View view, int position) {
            onAttachmentClick((Uri) result, view, position);
        }
    };

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-whitespace characters count toward the threshold of five, so input made
            // only of spaces or line breaks never enables submit.
            int length = countNonWhitespace(s);
            submitButton.setEnabled(length >= 5);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public int countNonWhitespace(CharSequence s) {
            // Counts every character that Character.isWhitespace rejects, repeats included, and
            // returns 0 for a null sequence.
            int distinct = 0;
            if (s == null)
                return distinct;
            for (int i = 0; i < s.length(); i++)
                if (!Character.isWhitespace(s.charAt(i)))
                    distinct++;
            return distinct;
        }
    };
}
