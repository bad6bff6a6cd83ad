/*
 * Shows the audio effect screen and keeps it in step with the shared EqualizerManager. Controls
 * are wired and filled from the manager's current state in onViewReady, then the fragment
 * registers on EventBus so that Change events refresh only the parts whose flags are set. User
 * edits go the other way: band bars, knobs and boxes write to the manager. Bar and knob touches
 * stop the scroll view, the pager and, for band bars, the preset list from stealing the gesture.
 * onDestroyView undoes the registration and the links to the activity's controller.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.menu.MusicBaseFragment;
import app.ui.common.EffectController;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.FixedHeightLinearLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import org.greenrobot.eventbus.Subscribe;

import util.DensityUtils;
import util.DimenUtil;
import util.PermissionUtil;
import util.ViewUtils;

import ui.adapter.EqualizerAdapter;

import task.DelayedTask;

import org.greenrobot.eventbus.EventBus;

import equalizer.EqualizerFormat;
import equalizer.EqualizerManager;
import equalizer.EqualizerSettings;
import equalizer.PresetController;

public class EqualizerFragment extends MusicBaseFragment implements CustomRotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ImageView editButton;
    private ImageView saveButton;
    /**
     * Built in onViewReady from the host activity, which must be an ActivityEqualizer; the text,
     * arrow, save and edit clicks go to it.
     */
    private PresetController equalizerController;
    private SelectBox enableBox;
    private SelectBox bassBox;
    private SelectBox virtualBox;
    private CustomRotateStepBar bassRotate;
    private CustomRotateStepBar virtualRotate;
    private RecyclerView presetRecycler;
    private EqualizerAdapter presetAdapter;
    private LinearLayoutManager presetLayoutManager;
    private TextView presetText;

    /**
     * Obtained from the activity rather than created here, so it can hold this fragment's views
     * after the view is gone unless onDestroyView clears it.
     */
    private EffectController effectController;

    public static MusicBaseFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back; progress set from code leaves the settings alone. The
        // band comes from the index kept as a tag on the bar, and the position is turned into a
        // 0..1 ratio, e.g. progress 30 of max 60 gives 0.5, before toLevel converts it.
        if (fromUser) {
            float ratio = 1F * progress / seekBar.getMax();
            int index = (int) seekBar.getTag(R.id.seek_bar_index);
            EqualizerManager.getInstance().getSettings().setBandLevel(index, EqualizerFormat.toLevel(ratio));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equalizer;
    }

    @Override
    protected void onViewReady(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // The casts here and below require the host to be an ActivityEqualizer, which is also a
        // BaseActivity.
        equalizerController = new PresetController((ActivityEqualizer) activity);
        presetText = root.findViewById(R.id.equalizer_text);
        presetText.setOnClickListener(this);
        enableBox = root.findViewById(R.id.equalizer_box);
        enableBox.setOnSelectChangedListener(this);
        presetRecycler = root.findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerAdapter((BaseActivity) activity);
        // The adapter gets band count, listener and enabled state before it is attached, so its
        // first bind already uses them.
        presetAdapter.setBandCount(EqualizerFormat.getBandCount());
        presetAdapter.setSeekListener(this);
        presetAdapter.setEnabledState(EqualizerManager.getInstance().isEnabled());
        presetLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        presetRecycler.setLayoutManager(presetLayoutManager);
        presetRecycler.setAdapter(presetAdapter);
        bassRotate = root.findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = root.findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        // A strength is scaled by the knob's max and truncated, e.g. 0.25 with a max of 100 gives
        // 25; onRotateChanged reverses this.
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBassStrength() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualStrength() * virtualRotate.getMax()));
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);
        bassBox = root.findViewById(R.id.equalizer_bass_box);
        bassBox.setOnSelectChangedListener(this);
        bassBox.setSelected(EqualizerManager.getInstance().isBassEnabled());
        virtualBox = root.findViewById(R.id.equalizer_virtual_box);
        virtualBox.setOnSelectChangedListener(this);
        virtualBox.setSelected(EqualizerManager.getInstance().isVirtualEnabled());
        editButton = root.findViewById(R.id.equalizer_edit);
        editButton.setOnClickListener(this);
        saveButton = root.findViewById(R.id.equalizer_save);
        saveButton.setOnClickListener(this);
        root.findViewById(R.id.equalizer_text_arrow).setOnClickListener(this);
        effectController = ((ActivityEqualizer) activity).getController();
        effectController.setEnableBox(enableBox);
        effectController.addInterceptView(root.findViewById(R.id.equalizer_effect_layout));
        effectController.addInterceptView(presetRecycler);
        // The initial refresh runs by direct calls before EventBus registration, so the screen
        // matches current settings even if no event comes later.
        onMusicListChanged();
        onEqualizerChanged(new EqualizerSettings.Change(true, true, false, true));
        EventBus.getDefault().register(this);
        // Applies the height rule for the current mode once the view exists.
        onDarkModeChanged(darkMode);
    }

    @Override
    protected void onDarkModeChanged(boolean darkMode) {
        super.onDarkModeChanged(darkMode);
        // Before onViewReady there is no root view, so nothing is measured.
        if (rootView != null) {
            // Deferred until layout so that rootView.getHeight() is no longer zero.
            ViewUtils.runOnLayout(rootView, new Runnable() {
                @Override
                public void run() {
                    FixedHeightLinearLayout layout = rootView.findViewById(R.id.equalizer_content_view);
                    int height = rootView.getHeight();
                    // In dark mode the content gets the root height plus 64 dp, 16 dp and six
                    // dimension resources; otherwise exactly the root height.
                    layout.setFixedHeight(darkMode
                            ? height + DensityUtils.dp2pxf(activity, 64)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_title_margin_bottom)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_rotate_margin_bottom)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_toggle_height)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_box_margin_top)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_bass_height)
                            + DimenUtil.getPixels(activity, R.dimen.equalizer_rotate_text_margin)
                            + DensityUtils.dp2pxf(activity, 16)
                            : height);
                }
            });
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object item, View view) {
        return ((BaseActivity) activity).applyTheme(skin, item, view);
    }

    @Override
    public void onClick(View v) {
        // The label and its arrow share one action. Each action needs the permission check to
        // pass; otherwise the click does nothing.
        switch (v.getId()) {
            case R.id.equalizer_text:
            case R.id.equalizer_text_arrow: {
                if (PermissionUtil.isPermissionGranted()) {
                    equalizerController.showPresets();
                }
                break;
            }
            case R.id.equalizer_save:
                if (PermissionUtil.isPermissionGranted()) {
                    equalizerController.save();
                }
                break;
            case R.id.equalizer_edit:
                if (PermissionUtil.isPermissionGranted()) {
                    equalizerController.edit();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases this view's enable box and intercept views from the activity-owned controller,
        // then stops events that would touch views being destroyed.
        effectController.setEnableBox(null);
        effectController.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerSettings.Change change) {
        EqualizerSettings settings = EqualizerManager.getInstance().getSettings();
        if (change.isEnableChanged()) {
            boolean enabled = EqualizerManager.getInstance().isEnabled();
            presetAdapter.setEnabledState(enabled);
            enableBox.setSelected(enabled);
            // The effect panel's alpha follows the master switch.
            ViewUtils.setEnabledAlpha(rootView.findViewById(R.id.equalizer_effect_layout), enabled);
        }
        if (change.isPresetChanged()) {
            presetText.setText(settings.getCurrentPreset().getDisplayName(activity));
            // The save button shows as selected only while a custom preset is current.
            saveButton.setSelected(settings.getCurrentPreset().isCustom());
        }
        if (change.isBandChanged()) {
            if (presetAdapter != null) {
                presetAdapter.resetAll();
            }
        }
    }

    /**
     * Safe to call before the view exists, since the adapter is null until onViewReady.
     */
    public void refreshPresets() {
        if (presetAdapter != null) {
            presetAdapter.setBandCount(EqualizerFormat.getBandCount());
        }
    }

    @Override
    public void onRotateTouch(CustomRotateStepBar bar, boolean touch) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(touch);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(touch);
    }

    @Override
    public void onSelectChanged(SelectBox box, boolean byUser, boolean checked) {
        // Only byUser changes reach the manager, so setSelected calls made from settings do not
        // write the same value back.
        if (enableBox == box) {
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(checked, true);
            }
        } else if (bassBox == box) {
            if (byUser) {
                EqualizerManager.getInstance().setBassEnabled(checked, true);
            }
            // The knob and its label follow the box whether or not the user made the change.
            bassRotate.setEnabled(checked);
            rootView.findViewById(R.id.equalizer_bass_text).setEnabled(checked);
        } else if (virtualBox == box) {
            if (byUser) {
                EqualizerManager.getInstance().setVirtualEnabled(checked, true);
            }
            virtualRotate.setEnabled(checked);
            rootView.findViewById(R.id.equalizer_virtual_text).setEnabled(checked);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Undoes onStartTrackingTouch for all three parents, so scrolling and paging work again
        // after the drag.
        presetRecycler.requestDisallowInterceptTouchEvent(false);
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(false);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(false);
    }

    @Override
    public void onRotateChanged(CustomRotateStepBar bar, int progress) {
        // Rapid knob moves are posted under a key per knob with a 150 ms delay, so the bass and
        // virtual knobs do not replace each other. The runnable captures bar and progress from this call.
        DelayedTask.post("onRotateChange-x" + bar.getId(), new Runnable() {
            @Override
            public void run() {
                // Worked in the delayed run: progress 40 of max 80 gives a strength of 0.5; a bar
                // that is neither knob is ignored.
                float ratio = 1F * progress / bar.getMax();
                if (bar == bassRotate) {
                    EqualizerManager.getInstance().setBassStrength(ratio, true);
                } else if (bar == virtualRotate) {
                    EqualizerManager.getInstance().setVirtualStrength(ratio, true);
                }
            }
        }, 150);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a band bar is dragged, neither the horizontal preset list, the scroll view nor the
        // pager may take the gesture.
        presetRecycler.requestDisallowInterceptTouchEvent(true);
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(true);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(true);
    }
}
