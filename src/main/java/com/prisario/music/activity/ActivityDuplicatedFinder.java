/*
 * Runs a duplicate-song scan through DuplicateFinderViewModel and shows the resulting groups for
 * selection and deletion. initView wires the views and observes two LiveData values. The scan
 * state switches the flipper between the progress page (child 0) and the result page (child 1).
 * The selected set updates the count text, the select-all state and the delete button. Because the
 * ViewModel comes from ViewModelProvider and loadData only runs when nothing has been scanned, a
 * recreated activity reuses the existing results instead of scanning again.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;

import java.util.ArrayList;
import java.util.Set;

import common.DuplicateFinderViewModel;
import app.ui.common.EmptyViewHelper;

import ui.adapter.DuplicateFinderAdapter;

import util.StateListUtils;
import util.DrawableUtils;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import music.dialog.action.ActionData;

import ui.dialog.CommonDialog;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import helper.DialogFactory;

import math.MathUtils;

import theme.ThemeSkin;

import media.music.musicplayer.R;

public class ActivityDuplicatedFinder extends BaseActivity {

    private RecyclerView recyclerView;
    private EmptyViewHelper emptyLayout;
    private DuplicateFinderAdapter adapter;
    private View selectAllView;
    private TextView selectText;
    private TextView currentMusicText, percentText;
    private ViewFlipper flipper;
    private MusicScanProgressView scanProgressView;
    private DuplicateFinderViewModel viewModel;
    private View selectLayout, deleteButton;

    public void startScan() {
        viewModel.start();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    /**
     * Only the positive button leaves the activity, after closing the dialog. The negative button
     * just closes the dialog and the scan continues.
     */
    private void showExitDialog() {
        TemplateDialog.TemplateParams params = DialogFactory.create(this);
        params.message = getString(R.string.exit);
        params.title = getString(R.string.scan_interrupt);
        params.negativeButtonText = getString(R.string.cancel);
        params.positiveButtonText = getString(R.string.exit);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        TemplateDialog.showDialog(this, params);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(skin.getPrimaryColor());
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            ((TextView) view).setTextColor(StateListUtils.blend(0xffffffff, 0x80ffffff));
            Drawable backgroundDrawable = DrawableUtils.createRoundDrawable(skin.getPrimaryColor(), 0x33ffffff, 1000f);
            Drawable disableDrawable = DrawableUtils.createRoundDrawableWithColor(1000f, skin.isDarkMode() ? 0x26000000 : 0x33ffffff);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(StateListUtils.stateSelected, disableDrawable);
            stateDrawable.addState(StateListUtils.stateNormal, backgroundDrawable);
            stateDrawable.setState(StateListUtils.stateNormal);
            view.setBackground(stateDrawable);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }


    @Override
    public void onBackPressed() {
        // While a scan is running, back never leaves the screen directly. With permission it shows
        // the exit dialog, and without permission the press is swallowed. A null state, before any
        // value is posted, allows a normal back.
        DuplicateFinderViewModel.ScanState state = viewModel.getScanState().getValue();
        if (state != null && state.scanning) {
            if (PermissionUtil.hasPermission()) {
                showExitDialog();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialogs tied to this activity before it is torn down.
        BaseDialog.dismissAll(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Scoped to this activity, so the same ViewModel, and its scan, survives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(DuplicateFinderViewModel.class);
        StatusBarUtil.apply(findViewById(R.id.status_bar_space));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicateFinderAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.music_empty));
        selectLayout = rootView.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = rootView.findViewById(R.id.duplicated_finder_select_all);
        selectAllView.setOnClickListener(v -> viewModel.selectAll());
        selectText = rootView.findViewById(R.id.duplicated_finder_select_text);
        deleteButton = rootView.findViewById(R.id.duplicated_finder_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.hasPermission()) {
                    Set<Music> list = viewModel.getSelected().getValue();
                    // A null or empty selection does nothing. Otherwise the set is copied into a
                    // list and passed to the action dialog.
                    if (list == null || list.isEmpty()) return;
                    CommonDialog.newInstanceWithData(1, new ActionData().setMusicList(new ArrayList<>(list))).show(getSupportFragmentManager(), null);
                }
            }
        });

        flipper = rootView.findViewById(R.id.duplicated_finder_flipper);
        currentMusicText = rootView.findViewById(R.id.duplicated_finder_text);
        percentText = rootView.findViewById(R.id.duplicated_finder_percent);
        scanProgressView = rootView.findViewById(R.id.duplicated_finder_progress);
        // Scales the square progress area by screen width. The factor is 1.0 up to 320dp and 0.6
        // above 600dp, and between those it follows an eased curve. For example, at 460dp t is 0.5
        // and the eased value is 1 − 0.25 = 0.75, which with a linear lerp gives 1 − 0.4 × 0.75 =
        // 0.7.
        if (scanProgressView.getParent() instanceof SquareFrameLayout) {
            SquareFrameLayout layout = (SquareFrameLayout) scanProgressView.getParent();
            int widthDp = ScreenUtils.getScreenWidthDp(this);
            float factor = 1.0f;
            if (widthDp > 320) {
                if (widthDp > 600) {
                    factor = 0.6f;
                } else {
                    float t = MathUtils.inverseLerp(320, 600, widthDp);
                    factor = MathUtils.lerp(1.0f, 0.6f, 1 - (1 - t) * (1 - t));
                }
            }
            layout.setSquare(new SquareRatio(factor));
        }
        viewModel.getScanState().observe(this, value -> {
            DuplicateFinderViewModel.ScanState state = value;
            if (state.scanning) {
                // The flipper is only switched when it is not already on the scanning page.
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                scanProgressView.startAnimation();
                // The percent text counts the item in progress as done and truncates. Progress 0
                // of 4 shows 25%, and 3 of 4 shows 100%. When total is 0, the guard is false for
                // any non-negative progress, so no division by zero happens.
                if (state.progress < state.total) {
                    percentText.setText((int) ((float) (state.progress + 1) / (float) state.total * 100) + "%");
                }
                if (state.currentMusic != null) {
                    currentMusicText.setText(state.currentMusic.getTitle());
                }
            } else {
                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
                scanProgressView.stopAnimation();
                // Results are applied only once scanning stops. An empty result hides the select
                // row and the delete button along with showing the empty view.
                adapter.setGroups(state.groups);
                if (adapter.getItemCount() == 0) {
                    emptyLayout.showEmpty();
                    selectLayout.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    emptyLayout.hideEmpty();
                    selectLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getSelected().observe(this, musics -> {
            // The raw cast assumes the LiveData holds a Set. The delete button is disabled at a
            // count of 0, and refreshSelection makes the list redraw its selection marks.
            int selectedCount = ((Set) musics).size();
            selectText.setText(getString(R.string.duplicated_finder_select_all, selectedCount));
            selectAllView.setSelected(viewModel.isAllSelected());
            adapter.refreshSelection();
            deleteButton.setEnabled(selectedCount>0);
        });
        // Skipped when the ViewModel has already scanned, for example after a rotation, so the
        // observers above simply receive the stored state.
        if (!viewModel.isScanned()) {
            viewModel.loadData();
        }
    }

}
