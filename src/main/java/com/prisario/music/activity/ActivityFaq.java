/*
 * Shows the FAQ as a RecyclerView list built by FaqAdapter from FaqData, and handles the adapter's
 * callbacks for scanning music and for allowing background playback. The adapter is created once
 * and reused if initView runs again. It is refreshed on resume, after a skin change and after
 * permission is confirmed, so rows bind against the current state. applyTheme styles cards, text,
 * icons and buttons by key, and the feedback button swaps this screen for ActivityFeedback.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import ui.adapter.FaqAdapter;

import media.music.musicplayer.R;

import model.FaqData;

import util.StateListUtils;
import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import dialog.DialogManager;
import dialog.TemplateDialog;

import helper.DialogFactory;
import helper.StoragePermissionHelper;
import helper.ToolbarUtil;

import theme.ThemeSkin;

public class ActivityFaq extends BaseActivity implements FaqAdapter.FaqActionListener {
    private FaqAdapter faqAdapter;

    public static void start(Activity activity) {
        DimenUtil.startActivity(activity, new Intent(activity, ActivityFaq.class));
    }

    /**
     * The positive button first closes the current dialog through DialogManager, then asks for
     * permission with request code 12. If requestPermission returns false, a failure toast
     * appears. The cancel button has no listener here.
     */
    private void showPermissionDialog() {
        TemplateDialog.TemplateParams params = DialogFactory.createParams(this);
        params.message = getString(R.string.avoid_stop_title);
        params.title = getString(R.string.avoid_stop_content);
        params.positiveButtonText = getString(R.string.grant_permission);
        params.negativeButtonText = getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            DialogManager.dismiss();
            if (!StoragePermissionHelper.requestPermission(this, 12))
                ToastUtil.show(this, R.string.open_permission_failed);
        };
        TemplateDialog.showDialog(this, params);
    }

    @Override
    public void onScanLibrary() {
        // The scan screen opens only when the access check passes; otherwise the callback does
        // nothing.
        if (!PermissionUtil.checkAccess())
            return;
        ScanMusicActivity.start(this, false);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View view) {
        if ("faqCardBackground".equals(key)) {
            int pixel = DensityUtils.dpToPx(view.getContext(), 10.0F);
            // The card fill depends on dark mode, with corners of 10 dp converted to pixels.
            int color = skin.isDarkMode() ? 218103808 : 234881023;
            view.setBackground(DrawableUtils.solidRound(pixel, color));
            return true;
        }
        if ("faqAnswerText".equals(key)) {
            ((TextView) view).setTextColor(ColorUtils.setAlphaComponent(skin.getTextColor(), 153));
            return true;
        }
        if ("faqIcon".equals(key)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTextColor()));
            return true;
        }
        if ("faqHelpfulBtn".equals(key)) {
            int pix = DensityUtils.dpToPx(view.getContext(), 48.0F);
            int solid = skin.isDarkMode() ? 218103808 : 452984831;
            int stroke = skin.isDarkMode() ? 436207616 : 872415231;
            view.setBackground(DrawableUtils.gradientRound(solid, stroke, pix));
            return true;
        }
        if ("faqOutlineBtn".equals(key)) {
            int pixel = DensityUtils.dpToPx(view.getContext(), 1.5F);
            view.setBackground(DrawableUtils.strokeRound(1000, pixel, skin.getAccentColor(), skin.getSubColor()));
            ((TextView) view).setTextColor(skin.getAccentColor());
            return true;
        }
        if ("toolbar".equals(key)) {
            ToolbarUtil.applyTheme((Toolbar) view, skin, false, null);
            return true;
        }
        if ("buttonConfirm".equals(key)) {
            // An alpha of 77 out of 255 puts the accent at about 30% for the solid fill.
            // stateDrawable switches between the full accent gradient and that faded fill.
            int alpha = ColorUtils.setAlphaComponent(skin.getAccentColor(), 77);
            Drawable gradient = DrawableUtils.gradientRound(skin.getAccentColor(), 872415231, 1000f);
            Drawable solid = DrawableUtils.solidRound(1000f, alpha);
            view.setBackground(StateListUtils.stateDrawable(gradient, solid));
            ((TextView) view).setTextColor(StateListUtils.colorStateList(0xDE000000, -2130706433));
            return true;
        }
        // The key only applies to TextViews; for any other view type it falls through to the base
        // class.
        if ("itemTextColor".equals(key) && view instanceof TextView) {
            ((TextView) view).setTextColor(skin.getTextColor());
            return true;
        }
        return super.applyTheme(skin, key, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // The base class reskins views first, then the adapter rebinds its rows so they pick up
        // the new skin.
        super.applyThemeSkin(skin);
        if (faqAdapter != null)
            faqAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllowBackgroundPlaying() {
        // Does nothing without access. If permission is missing, the explanation dialog appears.
        // If it is already granted, a success toast shows and the rows rebind to reflect it.
        if (PermissionUtil.checkAccess()) {
            if (!StoragePermissionHelper.isGranted(this)) {
                showPermissionDialog();
            } else {
                ToastUtil.show(this, R.string.succeed);
                if (faqAdapter != null)
                    faqAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        // Rows rebind every time the screen resumes, including after returning from a permission
        // request.
        super.onResume();
        if (faqAdapter != null)
            faqAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.faq_status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.faq_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.faq_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        view.findViewById(R.id.faq_send_feedback).setOnClickListener(v -> {
            Intent intent = new Intent(ActivityFaq.this, ActivityFeedback.class);
            // With CLEAR_TOP and SINGLE_TOP together, an ActivityFeedback already in the task is
            // brought forward and receives the intent instead of a new copy being made. finish
            // then closes the FAQ.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            DimenUtil.startActivity(ActivityFaq.this, intent);
            finish();
        });
        RecyclerView recyclerView = view.findViewById(R.id.faq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and its items survive repeat initView calls, so FaqData is read only once.
        if (faqAdapter == null) {
            faqAdapter = new FaqAdapter(getLayoutInflater(), this, this);
            faqAdapter.setItems(FaqData.getFaqs());
        }
        recyclerView.setAdapter(faqAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }
}
