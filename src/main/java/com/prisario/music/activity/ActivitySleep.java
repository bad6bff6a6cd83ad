/*
 * Runs the sleep timer screen. Preset rows (off, 10, 20, 30, 60, 90 minutes) and a custom minutes
 * field act like radio buttons over the field time. Nothing is started until the user leaves
 * through back or the toolbar, when applySleepTimer starts SleepTimer if change was set. The
 * screen also picks the stop action and toggles an enable switch, both stored in AppSettings. It
 * listens to SleepTimer from initView until onDestroy, and onStateChanged resets the choice to off
 * unless ignore marks that callback to be skipped.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import player.control.SleepTimerCallback;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.music.musicplayer.R;

import util.ViewUtils;
import util.PermissionUtil;
import util.DensityUtils;
import util.EditableUtil;
import util.DrawableUtils;
import util.ToastUtil;
import util.EditTextUtil;
import util.StatusBarUtil;

import dialog.ListDialog;
import dialog.BaseDialog;

import helper.DialogFactory;
import helper.AppSettings;

import player.control.SleepTimer;
import player.control.AudioController;

import theme.ThemeSkin;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, SleepTimer.TimerListener {

    private ImageView close, check10, check20, check30, check60, check90, customCheck;
    private EditText customEdit;
    private TextView operationText;
    private SelectBox operationSelect;

    /**
     * Minutes of the chosen preset. Zero or below means off, and any value that is not a preset
     * selects the custom row.
     */
    private int time;
    /**
     * Becomes true once the user picks a row or edits the custom field. Leaving then starts the
     * timer; if it stays false, leaving does not touch the timer.
     */
    private boolean change;
    /**
     * One-shot flag set before a SleepTimer refresh, so the next state callback is dropped instead
     * of resetting the selection.
     */
    private boolean ignore;

    private void clearSelection() {
        close.setSelected(false);
        check10.setSelected(false);
        check20.setSelected(false);
        check30.setSelected(false);
        check60.setSelected(false);
        check90.setSelected(false);
        customCheck.setSelected(false);
    }

    /**
     * With the custom row selected, the field is parsed with −1 as the fallback, so empty or
     * non-numeric text counts as invalid. An invalid value shows a toast and returns before
     * AndroidUtil.end, so the screen stays open. A valid value is also saved as sleep_time. With
     * the off row, t is 0 and is passed to start unchanged.
     */
    private void applySleepTimer() {
        if (change) {
            int t;
            if (customCheck.isSelected()) {
                t = EditableUtil.parseInt(EditTextUtil.getText(customEdit, false), -1);
                if (t <= 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
                AppSettings.getInstance().putInt("sleep_time", t);
            } else {
                t = time;
            }
            SleepTimer.getInstance().start(this, t, TimeUnit.MINUTES, new SleepTimerCallback());
        }
        AndroidUtil.end(this);
    }

    /**
     * Example: time 45 matches no case, so the custom check is selected. Time 0 or below selects
     * the off row.
     */
    private void updateSelection() {
        clearSelection();
        if (time <= 0) {
            close.setSelected(true);
            return;
        }

        switch (time) {
            case 10:
                check10.setSelected(true);
                break;
            case 20:
                check20.setSelected(true);
                break;

            case 30:
                check30.setSelected(true);
                break;

            case 60:
                check60.setSelected(true);
                break;

            case 90:
                check90.setSelected(true);
                break;

            default:
                customCheck.setSelected(true);
        }
    }

    private void updateOperationText() {
        // Index 0 shows the stop-playing text, and any other stored value shows the exit-player
        // text.
        int index = AppSettings.getInstance().getSleepAction();
        if (index == 0) {
            operationText.setText(R.string.sleep_stop_playing);
        } else {
            operationText.setText(R.string.sleep_exit_player);
        }
    }

    private void selectCustom() {
        clearSelection();
        customCheck.setSelected(true);
    }

    private void showStopOptions() {
        // List order must match the indexes read in updateOperationText: position 0 is stop
        // playing, 1 is exit player.
        List<String> list = new ArrayList<>(2);
        list.add(getString(R.string.sleep_stop_playing));
        list.add(getString(R.string.sleep_exit_player));

        ListDialog.Builder builder = DialogFactory.createListParams(this);
        builder.items = list;
        builder.selectedIndex = AppSettings.getInstance().getSleepAction();
        builder.onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                BaseDialog.dismissAll();
                AppSettings.getInstance().setSleepAction(position);
                updateOperationText();
                // Set before refresh so the state callback that follows is skipped and the rows
                // the user chose stay selected.
                ignore = true;
                SleepTimer.getInstance().refresh();
            }
        };
        ListDialog.showDialog(this, builder);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("sleepContent".equals(tag)) {
            // Picks a translucent black tint on light themes and a translucent white one on dark,
            // drawn as a 4dp rounded rectangle.
            int color = skin.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF;
            ViewUtils.setBackground(view, DrawableUtils.createRoundRect(DensityUtils.dp2px(this, 4.0f), color));
            return true;
        }
        if ("sleepEditText".equals(tag)) {
            EditTextUtil.setColors((EditText) view, skin.getAccentColor(), skin.getTextColor());
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    /**
     * State 2 clears both time and change and shows the off row, so leaving afterwards does not
     * start a timer. The first callback after ignore is set is dropped whatever its state.
     */
    @Override
    public void onStateChanged(int state, long second) {
        if (ignore) {
            ignore = false;
            return;
        }
        if (state != 2) {
            return;
        }
        time = 0;
        change = false;
        updateSelection();
    }

    /**
     * Back never calls super. applySleepTimer decides whether the screen closes.
     */
    @Override
    public void onBackPressed() {
        applySleepTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.sleep_item_close) {
            change = true;
            time = 0;
            updateSelection();
        } else if (id == R.id.sleep_item_10) {
            change = true;
            time = 10;
            updateSelection();
        } else if (id == R.id.sleep_item_20) {
            change = true;
            time = 20;
            updateSelection();
        } else if (id == R.id.sleep_item_30) {
            change = true;
            time = 30;
            updateSelection();
        } else if (id == R.id.sleep_item_60) {
            change = true;
            time = 60;
            updateSelection();
        } else if (id == R.id.sleep_item_90) {
            change = true;
            time = 90;
            updateSelection();
        } else if (id == R.id.sleep_item_custom) {
            change = true;
            selectCustom();
        } else if (id == R.id.sleep_item_operation_1) {
            // The stop action list opens only when PermissionUtil.check passes, and otherwise the
            // click is dropped.
            if (!PermissionUtil.check())
                return;
            showStopOptions();
        } else if (id == R.id.sleep_item_operation_2 || id == R.id.sleep_item_operation_select) {
            // select1 is the state before the toggle. Switching the option off also cancels the
            // running sleep timer, and switching it on starts nothing.
            boolean select1 = operationSelect.isSelected();
            boolean select = !select1;
            operationSelect.setSelected(select);
            AppSettings.getInstance().setSleepOptionEnabled(select);
            if (select1) {
                AudioController.getInstance().cancelSleepTimer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super so callbacks stop before the activity is torn down. This pairs with
        // addListener at the end of initView.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Any edit selects the custom row and marks a change. Because the listener is added only after
     * the initial setText in initView, filling the field does not count as a change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        selectCustom();
        if (!change) {
            change = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void initView(View skinLayout, Bundle bundle) {
        // Read first so updateSelection reflects the running timer's minutes when the screen
        // opens.
        time = SleepTimer.getInstance().getTimeMinutes();

        StatusBarUtil.applyStatusBarHeight(skinLayout.findViewById(R.id.status_bar_space));
        Toolbar toolbar = skinLayout.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        View item = findViewById(R.id.sleep_item_close);
        close = item.findViewById(R.id.sleep_item_close_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_10);
        check10 = item.findViewById(R.id.sleep_item_10_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_20);
        check20 = item.findViewById(R.id.sleep_item_20_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_30);
        check30 = item.findViewById(R.id.sleep_item_30_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_60);
        check60 = item.findViewById(R.id.sleep_item_60_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_90);
        check90 = item.findViewById(R.id.sleep_item_90_check);
        item.setOnClickListener(this);

        item = findViewById(R.id.sleep_item_custom);
        customCheck = item.findViewById(R.id.sleep_item_custom_check);
        customEdit = item.findViewById(R.id.sleep_item_custom_edit);
        // Done saves only positive values as sleep_time and returns false either way, so the
        // keyboard's default done handling still runs.
        customEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                int t = EditableUtil.parseInt(EditTextUtil.getText(customEdit, false), -1);
                if (t > 0) {
                    AppSettings.getInstance().putInt("sleep_time", t);
                }
                return false;
            }
            return false;
        });
        item.setOnClickListener(this);

        updateSelection();
        // A running non-preset timer puts its own minutes in the field. Otherwise the field shows
        // the last saved custom value, or 15 if none was saved.
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(time));
        } else {
            customEdit.setText(String.valueOf(AppSettings.getInstance().getInt("sleep_time", 15)));
        }
        customEdit.addTextChangedListener(this);
        // Caps the custom input at four characters.
        EditTextUtil.setMaxLength(customEdit, 4);

        findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);

        findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSelect = findViewById(R.id.sleep_item_operation_select);
        operationSelect.setOnClickListener(this);

        updateOperationText();
        // The switch reflects the stored flag. Clicks on the row or on the switch itself both
        // toggle it in onClick.
        operationSelect.setSelected(AppSettings.getInstance().isSleepOptionEnabled());

        SleepTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }
}
