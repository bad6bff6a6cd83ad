/*
 * Binds the sound-effect page's controls to the audio settings: reverb choice, master volume,
 * volume boost and left/right balance. onViewReady reads each current value from EqualizerManager
 * or EffectManager into the views, makes this fragment the listener of every control, and
 * registers it with EffectManager so outside volume changes move the volume bar. onDestroyView
 * unregisters it again. User edits come back through the listener methods and are written into the
 * same managers. Touch start and stop callbacks from the bars and dials keep the enclosing scroll
 * view and the activity's pager from taking over a drag.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.FixedHeightLinearLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import media.music.musicplayer.R;

import app.dialog.menu.MusicBaseFragment;

import theme.ThemeSkin;

import util.DensityUtils;
import util.DimenUtil;
import util.ToastUtil;
import util.ViewUtils;

import player.control.EffectManager;

import audio.AudioEffectSupport;
import equalizer.EqualizerManager;

public class SoundEffectFragment extends MusicBaseFragment implements CustomRotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener,
        EqualizerSingleGroup.OnSingleSelectListener, EffectManager.EffectListener {

    /**
     * Views are looked up in onViewReady, and every listener method below relies on that having
     * run first.
     */
    private EqualizerSingleGroup reverbGroup;
    private TextView volumeText;
    private TextView volumeBoostText;
    private CustomRotateStepBar leftRotate;
    private CustomRotateStepBar rightRotate;
    private SelectBox volumeBoostBox;
    private SelectBox balanceBox;
    private SeekBar volumeSeekBar;
    private SeekBar volumeBoostSeekBar;

    public static MusicBaseFragment newInstance() {
        return new SoundEffectFragment();
    }

    /**
     * Turns both balance dials and their labels on or off together, following the balance box's
     * state.
     */
    private void setRotateEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        rootView.findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        rootView.findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    private void setBoostEnabled(boolean enabled) {
        volumeBoostSeekBar.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes reported with fromUser are written to the managers, while the percentage
        // label below is refreshed for every change.
        if (fromUser) {
            // Progress becomes a fraction of max, so 37 of 100 gives 0.37.
            float percent = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeekBar) {
                EffectManager.getInstance().setVolume(percent);
            } else if (seekBar == volumeBoostSeekBar) {
                EqualizerManager.getInstance().setBoostValue(percent, true);
            }
        }
        // The label shows a rounded percentage: progress 2 of max 3 is 66.67, shown as 67%.
        int curPercent = Math.round(((float) progress / seekBar.getMax()) * 100);
        if (seekBar == volumeSeekBar) {
            volumeText.setText(curPercent + "%");
        } else if (seekBar == volumeBoostSeekBar) {
            volumeBoostText.setText(curPercent + "%");
        }
    }

    @Override
    public void onVolumeChanged() {
        // Skipped while the bar is pressed so an outside change cannot move the thumb mid-drag.
        // The stored fraction is scaled back and truncated, so 0.505 with max 100 gives 50.
        if (!volumeSeekBar.isPressed()) {
            volumeSeekBar.setProgress((int) (EffectManager.getInstance().getVolume() * volumeSeekBar.getMax()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sound_effect;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        reverbGroup = view.findViewById(R.id.equalizer_reverb_layout);
        // The group index starts at zero while the manager's reverb type starts at one, so type 3
        // selects index 2, and onSingleSelect adds the one back.
        reverbGroup.setSelectIndex(EqualizerManager.getInstance().getReverbType() - 1);
        reverbGroup.setOnSingleSelectListener(this);
        volumeText = view.findViewById(R.id.equalizer_volume_progress_des);
        volumeSeekBar = view.findViewById(R.id.equalizer_volume_progress);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostText = view.findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeBoostSeekBar = view.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeekBar.setOnSeekBarChangeListener(this);
        volumeBoostBox = view.findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        balanceBox = view.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = view.findViewById(R.id.equalizer_left_rotate);
        // The managers hold fractions, and multiplying by each view's max and truncating turns
        // them into that view's progress.
        leftRotate.setProgress((int) (leftRotate.getMax() * EqualizerManager.getInstance().getLeftVolume()));
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = view.findViewById(R.id.equalizer_right_rotate);
        rightRotate.setProgress((int) (rightRotate.getMax() * EqualizerManager.getInstance().getRightVolume()));
        rightRotate.setOnRotateChangedListener(this);
        volumeSeekBar.setProgress((int) (EffectManager.getInstance().getVolume() * volumeSeekBar.getMax()));
        volumeBoostSeekBar.setProgress((int) (EqualizerManager.getInstance().getBoostValue() * volumeBoostSeekBar.getMax()));
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isBoostEnabled());
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        // Registered only after every view is found, because onVolumeChanged reads volumeSeekBar;
        // onDestroyView removes it.
        EffectManager.getInstance().addListener(this);
        onDarkModeChanged(darkMode);
    }

    @Override
    protected void onDarkModeChanged(final boolean darkMode) {
        super.onDarkModeChanged(darkMode);
        // Calls made before the root view exists do nothing.
        if (rootView != null) {
            // the height can only be read once the root view has been laid out
            ViewUtils.runAfterLayout(rootView, new Runnable() {
                @Override
                public void run() {
                    FixedHeightLinearLayout layout = rootView.findViewById(R.id.equalizer_content_view);
                    int height = rootView.getHeight();
                    // In dark mode the content's fixed height is the root height plus 64dp, 16dp
                    // and six dimension resources; otherwise it equals the root height.
                    layout.setFixedHeight(darkMode ? height + DensityUtils.dp2px(activity, 64f)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_title_margin_bottom)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_rotate_margin_bottom)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_toggle_height)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_box_margin_top)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_bass_height)
                            + DimenUtil.getDimension(activity, R.dimen.equalizer_rotate_text_margin)
                            + DensityUtils.dp2px(activity, 16f)
                            : height);
                }
            });
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object item, View view) {
        // Theme work is handed to the host, and the cast requires that activity to be a
        // BaseActivity.
        return ((BaseActivity) activity).applyTheme(skin, item, view);
    }

    @Override
    public void onSingleSelect(ViewGroup parent, View view, int index) {
        // Turns the zero-based index back into the manager's one-based reverb type, so index 0
        // becomes type 1.
        EqualizerManager.getInstance().setReverbType(index + 1, true);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are torn down so EffectManager stops calling
        // onVolumeChanged on this fragment.
        EffectManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * While a dial is touched, the scroll view and the activity's pager are told not to intercept,
     * which keeps the rotation gesture on the dial; releasing the dial restores both. The casts
     * assume the root view is a NestedScrollView and the activity is ActivityEqualizer.
     */
    @Override
    public void onRotateTouch(CustomRotateStepBar customRotateStepBar, boolean touched) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(touched);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(touched);
    }

    @Override
    public void onSelectChanged(SelectBox v, boolean changedByUser, boolean select) {
        if (volumeBoostBox == v) {
            // Turning boost on without device support is undone at once with a toast, and the
            // change reaches neither the boost bar nor the manager.
            if (select && !AudioEffectSupport.volumeBoostSupported) {
                v.setSelected(false);
                ToastUtil.show(activity, R.string.not_supported);
            } else {
                setBoostEnabled(select);
                // The boost bar's enabled state always follows the box, but only toggles made by
                // the user are saved to EqualizerManager.
                if (changedByUser) {
                    EqualizerManager.getInstance().setBoostEnabled(select, true);
                }
            }
        } else if (balanceBox == v) {
            // The balance box gates the two dials, and as with boost only toggles made by the user
            // are stored.
            setRotateEnabled(select);
            if (changedByUser) {
                EqualizerManager.getInstance().setBalanceEnabled(select, true);
            }
        }
    }

    /**
     * Ends a drag by letting the scroll view and the pager intercept touches again, undoing
     * onSeekStart.
     */
    @Override
    public void onSeekStop(SeekBar seekBar) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(false);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(false);
    }

    @Override
    public void onRotateChanged(CustomRotateStepBar bar, int progress) {
        // Dial position as a fraction, so 25 of 50 gives 0.5. Every change goes straight to the
        // manager, with no check for a user source.
        float rate = (float) progress / bar.getMax();
        if (bar == leftRotate) {
            EqualizerManager.getInstance().setLeftVolume(rate);
        } else if (bar == rightRotate) {
            EqualizerManager.getInstance().setRightVolume(rate);
        }
    }

    /**
     * A drag on either seek bar stops the scroll view and pager from taking the gesture until
     * onSeekStop.
     */
    @Override
    public void onSeekStart(SeekBar seekBar) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(true);
        ((ActivityEqualizer) activity).setPagerTouchIntercept(true);
    }
}
