/*
 * General playback settings panel. The constructor finds each item, attaches click or change
 * listeners, and sets initial visibility and summaries from AppSettings. Switches are handled in
 * onPreferenceChanged and tap items in onClick, and a choice made in a list dialog is written to
 * AppSettings and then shown through the matching update*Summary method. Events from elsewhere
 * (shake level change, headset connection, simultaneous play) arrive in onEventReceived. onResume
 * re-reads the storage permission and uses waitingForPermission to show a success toast only after
 * a request started from this panel.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import event.HeadsetConnectedEvent;
import event.PagerLockEvent;
import event.SimultaneousPlayEvent;

import permission.PermissionHelper;
import permission.PermissionRequest;

import lyric.DeskLyricsController;

import res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import util.ArrayUtils;
import util.PermissionUtil;
import util.PlatformChecker;
import util.ToastUtil;
import util.ViewUtils;

import ui.dialog.ShakeLevelDialog;
import ui.dialog.SimultaneousTipDialog;

import helper.AppSettings;
import helper.DialogFactory;
import helper.StoragePermissionHelper;

import player.control.AudioController;
import player.control.AudioQualityController;
import player.control.PlaySessionManager;
import player.control.ShakeController;

import dialog.BaseDialog;
import dialog.ListDialog;
import dialog.TemplateDialog;

public class MainPreferencePanel extends PreferencePanel implements View.OnClickListener, PreferenceItemView.PreferenceItemChangeListener {

    /**
     * Runtime permission for Bluetooth connections, checked only when PlatformChecker.isAtLeastS
     * is true.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{"android.permission.BLUETOOTH_CONNECT"};

    /**
     * The divider views may be missing from the layout, so every use of them is null-checked.
     */
    private View shakeLevelDivider;
    private View timeForwardBackwardDivider;
    private View keepAliveDividerView;
    /**
     * Set only when a storage permission request is launched from the keep-alive dialog, and
     * cleared on the next onResume, so the success toast appears at most once per request.
     */
    private boolean waitingForPermission;
    private final PreferenceItemView shakeLevelView;
    private final PreferenceItemView simultaneousPlayView;
    private final PreferenceItemView timeForwardBackwardView;
    private final PreferenceItemView bluetoothLyricView;
    private final PreferenceItemView keepAliveBackgroundView;
    private final PreferenceItemView queueForSearchingView;
    private final PreferenceItemView swipeChangeSongsView;
    private final PreferenceItemView bluetoothAutoStartView;

    public MainPreferencePanel(BaseActivity activity) {
        super(activity);
        PreferenceItemView preferenceItemView = (PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music);
        preferenceItemView.setOnPreferenceChangedListener(this);

        simultaneousPlayView = (PreferenceItemView) activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousPlayView.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        preferenceItemView = (PreferenceItemView) activity.findViewById(R.id.preference_show_forward_backward);
        preferenceItemView.setOnPreferenceChangedListener(this);
        timeForwardBackwardView = (PreferenceItemView) activity.findViewById(R.id.preference_time_forward_backward);
        timeForwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        // The seek-time row and its divider are hidden unless the stored flag is set; the default
        // is false.
        boolean showForwardBackward = AppSettings.getInstance().getBoolean("show_forward_backward", false);

        timeForwardBackwardView.setVisibility(showForwardBackward ? View.VISIBLE : View.GONE);
        if (timeForwardBackwardDivider != null) {
            timeForwardBackwardDivider.setVisibility(showForwardBackward ? View.VISIBLE : View.GONE);
        }
        timeForwardBackwardView.setOnClickListener(this);
        // Shows the stored seek time with an "s" suffix, for example 15 becomes "15s".
        updateForwardBackwardSummary();


        bluetoothLyricView = (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricView.setOnClickListener(this);

        keepAliveBackgroundView = (PreferenceItemView) activity.findViewById(R.id.preference_keep_alive_background);
        keepAliveDividerView = activity.findViewById(R.id.preference_keep_alive_background_divider);
        Drawable drawable = DrawableLoader.getDrawable(activity, R.drawable.vector_dot_tip);
        keepAliveBackgroundView.getTipsView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        keepAliveBackgroundView.setOnClickListener(this);
        // The tip dot stays visible until the keep-alive item is first tapped, because the stored
        // flag defaults to true and onClick clears it.
        boolean visible = AppSettings.getInstance().getBoolean("show_keep_alive_dot", true);
        ViewUtils.setInvisible(keepAliveBackgroundView.getTipsView(), !visible);

        shakeLevelView = (PreferenceItemView) activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        // The shake-level row is shown only while shake-to-change is on; onPreferenceChanged keeps
        // it in step afterwards.
        boolean visibleShakeLevel = AppSettings.getInstance().isShakeChangeMusic();
        shakeLevelView.setVisibility(visibleShakeLevel ? View.VISIBLE : View.GONE);
        if (shakeLevelDivider != null) {
            shakeLevelDivider.setVisibility(visibleShakeLevel ? View.VISIBLE : View.GONE);
        }
        shakeLevelView.setOnClickListener(this);
        updateShakeLevelSummary();

        queueForSearchingView = (PreferenceItemView) activity.findViewById(R.id.preference_queue_for_searching);
        queueForSearchingView.setOnClickListener(this);
        updateQueueSummary();

        swipeChangeSongsView = (PreferenceItemView) activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeSongsView.setOnPreferenceChangedListener(this);

        bluetoothAutoStartView = (PreferenceItemView) activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStartView.setOnClickListener(this);
        // On Android 12 and later, a selected auto-start item is turned off when the Bluetooth
        // permission is missing, so the switch does not show as on without it.
        if (bluetoothAutoStartView.isSelected() && PlatformChecker.isAtLeastS() && !PermissionHelper.hasPermissions(this.activity, BLUETOOTH_PERMISSIONS)) {
            bluetoothAutoStartView.setSelected(false);
        }
    }

    private void updateForwardBackwardSummary() {
        // Uses 15 seconds when no value is stored.
        int time = AppSettings.getInstance().getInt("time_forward_backward", 15);
        timeForwardBackwardView.setSummeryOn(time + "s");
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean isChecked) {
        if (preferenceItemView.getId() == R.id.preference_shake_change_music) {
            // The row visibility and the shake controller change together, so the row is visible
            // exactly while shaking is enabled.
            shakeLevelView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (shakeLevelDivider != null) {
                shakeLevelDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            ShakeController.getInstance().setEnabled(isChecked);
        } else if (preferenceItemView.getId() == R.id.preference_quality_logo) {
            AudioQualityController.setShowQualityLogo(isChecked);
        } else if (preferenceItemView.getId() == R.id.preference_simultaneous_play) {
            // The tip dialog appears only when simultaneous play is switched on.
            PlaySessionManager.getInstance().setSimultaneousPlay(isChecked);
            if (isChecked) {
                SimultaneousTipDialog.newInstance().show(activity.getHostFragmentManager(), null);
            }
        } else if (preferenceItemView.getId() == R.id.preference_swipe_change_songs) {
            // The swipe setting is broadcast as a PagerLockEvent carrying the checked value.
            AudioController.getInstance().notifyListeners(new PagerLockEvent(isChecked));
        } else if (preferenceItemView.getId() == R.id.preference_show_forward_backward) {
            // Only visibility changes here, and the divider follows the row when it exists.
            timeForwardBackwardView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (timeForwardBackwardDivider != null) {
                timeForwardBackwardDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onEventReceived(Object object) {
        // The base handling runs first, and then each known event type updates its own item; other
        // objects are ignored.
        super.onEventReceived(object);
        if (object instanceof ShakeLevelDialog.LevelChangedEvent) {
            updateShakeLevelSummary();
        } else if (object instanceof HeadsetConnectedEvent) {
            // A headset connection marks auto-start as selected and asks HeadsetPlugController to
            // refresh.
            bluetoothAutoStartView.setSelected(true);
            HeadsetPlugController.getInstance().refresh();
        } else if (object instanceof SimultaneousPlayEvent) {
            simultaneousPlayView.setSelected(((SimultaneousPlayEvent) object).isEnabled());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The keep-alive row and its divider are toggled by whether storage permission is granted,
        // and this is re-read on every resume because the permission is changed outside the app.
        boolean permission = StoragePermissionHelper.isGranted(activity);
        ViewUtils.setGone(keepAliveBackgroundView, permission);
        if (keepAliveDividerView != null) {
            ViewUtils.setGone(keepAliveDividerView, permission);
        }
        // The flag is cleared whether or not the permission was granted, so a later resume cannot
        // show a stale toast.
        if (waitingForPermission) {
            waitingForPermission = false;
            if (permission) {
                ToastUtil.show(activity, R.string.succeed);
            }
        }
    }

    public void updateQueueSummary() {
        int queueForSearching = AppSettings.getInstance().getQueueForSearching();
        String text;
        // 0 means all songs and any other value means search results, matching positions 0 and 1
        // in showQueueDialog.
        if (queueForSearching == 0) {
            text = activity.getString(R.string.queue_all_songs);
        } else {
            text = activity.getString(R.string.queue_search_result);
        }
        queueForSearchingView.setSummeryOn(text);
    }

    public void updateShakeLevelSummary() {
        // Scales the stored level by 15 and adds 1, truncating the result, for example 0 gives 1,
        // 0.5 gives 8 (from 8.5), and 1.0 gives 16.
        int level = (int) (AppSettings.getInstance().getShakeLevel() * 15.0f + 1.0f);
        shakeLevelView.setSummeryOn(String.valueOf(level));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_shake_level) {
            if (PermissionUtil.check()) {
                ShakeLevelDialog.newInstance().show(activity.getHostFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.launch(activity);
        } else if (view.getId() == R.id.preference_bluetooth_lyric) {
            if (PermissionUtil.check()) {
                // Turning Bluetooth lyrics off is immediate; turning them on waits for the
                // confirmation dialog, whose positive button updates both the view and the
                // controller.
                if (bluetoothLyricView.isSelected()) {
                    bluetoothLyricView.setSelected(false);
                    DeskLyricsController.getInstance().setBluetoothLyricEnabled(false);
                } else {
                    showBluetoothLyricDialog();
                }
            }
        } else if (view.getId() == R.id.preference_keep_alive_background) {
            if (PermissionUtil.check()) {
                // The tip dot is dismissed for good on the first tap, before the permission state
                // is known.
                AppSettings.getInstance().putBoolean("show_keep_alive_dot", false);
                ViewUtils.setInvisible(keepAliveBackgroundView.getTipsView(), true);
                // If permission is already granted, only a toast is shown; otherwise, the
                // explanation dialog leads to the request.
                if (StoragePermissionHelper.isGranted(activity)) {
                    ToastUtil.show(activity, R.string.succeed);
                } else {
                    showKeepAlivePermissionDialog();
                }
            }
        } else if (view.getId() == R.id.preference_time_forward_backward) {
            if (PermissionUtil.check()) {
                showForwardBackwardDialog();
            }
        } else if (view.getId() == R.id.preference_bluetooth_auto_start) {
            if (PermissionUtil.check()) {
                // Turning auto-start off needs no permission.
                if (bluetoothAutoStartView.isSelected()) {
                    bluetoothAutoStartView.setSelected(false);
                } else {
                    // Below Android 12 no runtime permission is needed, so the item can be
                    // selected directly.
                    if (!PlatformChecker.isAtLeastS() || PermissionHelper.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                        bluetoothAutoStartView.setSelected(true);
                    } else {
                        // The item stays unselected here, and request code 11 identifies this
                        // permission request with the dialog text set from templateParams.
                        TemplateDialog.TemplateParams templateParams = DialogFactory.createTemplateParams(activity);
                        templateParams.title = activity.getString(R.string.permission_bluetooth_connect_ask);
                        PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder(activity, 11,
                                BLUETOOTH_PERMISSIONS)
                                .setDialogParams(templateParams)
                                .build();
                        PermissionHelper.request(permissionRequest);
                    }
                }
            }
        } else if (view.getId() == R.id.preference_queue_for_searching) {
            if (PermissionUtil.check()) {
                showQueueDialog();
            }
        }
    }

    private void showBluetoothLyricDialog() {
        TemplateDialog.TemplateParams templateParams = DialogFactory.createTemplateParams(activity);
        templateParams.message = activity.getString(R.string.bluetooth_lyric_dialog_title);
        templateParams.title = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        templateParams.negativeButtonText = activity.getString(R.string.cancel);
        templateParams.positiveButtonText = activity.getString(R.string.confirm);
        // The dialog is dismissed before the view and controller are both switched on.
        templateParams.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            bluetoothLyricView.setSelected(true);
            DeskLyricsController.getInstance().setBluetoothLyricEnabled(true);
        };
        TemplateDialog.showDialog(activity, templateParams);
    }

    private void showForwardBackwardDialog() {
        // The available seek times in seconds; the list items are built in the same order, so a
        // clicked position indexes this array directly.
        int[] times = new int[]{5, 10, 15, 20, 30, 60};
        List<String> items = new ArrayList<>(2);
        for (int time : times) {
            items.add(time + "s");
        }
        int currentTime = AppSettings.getInstance().getInt("time_forward_backward", 15);
        ListDialog.Builder builder = DialogFactory.createListBuilder(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = items;
        // The stored time is looked up in times so the list marks the current choice, for example
        // 15 gives index 2.
        builder.selectedIndex = ArrayUtils.indexOf(times, currentTime);
        builder.iconResId = R.drawable.vector_single_check_selector;
        builder.onItemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissAll();
            // All open dialogs are dismissed, the chosen time is stored, and the summary is
            // refreshed from that stored value.
            AppSettings.getInstance().putInt("time_forward_backward", times[position]);
            updateForwardBackwardSummary();
        };
        ListDialog.showDialog(activity, builder);
    }

    private void showKeepAlivePermissionDialog() {
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(activity);
        params.message = activity.getString(R.string.avoid_stop_title);
        params.title = activity.getString(R.string.avoid_stop_content);
        params.positiveButtonText = activity.getString(R.string.grant_permission);
        params.negativeButtonText = activity.getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            BaseDialog.dismissAll();
            // A false return means the request could not be started, so a failure toast is shown;
            // otherwise, the flag lets onResume report the outcome.
            if (!StoragePermissionHelper.request(activity, 12)) {
                ToastUtil.show(activity, R.string.open_permission_failed);
            } else {
                waitingForPermission = true;
            }
        };
        TemplateDialog.showDialog(activity, params);
    }

    private void showQueueDialog() {
        // Position 0 is all songs and position 1 is search results, matching the check in
        // updateQueueSummary.
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.queue_all_songs));
        items.add(activity.getString(R.string.queue_search_result));

        ListDialog.Builder builderList = DialogFactory.createListBuilder(activity);
        builderList.title = activity.getString(R.string.queue_for_searching);
        builderList.items = items;
        // The stored value is used directly as the selected index.
        builderList.selectedIndex = AppSettings.getInstance().getQueueForSearching();
        builderList.onItemClickListener = (parent, view, position, id) -> {
            BaseDialog.dismissAll();
            // The clicked position is stored as the new setting, and the summary is then re-read
            // from AppSettings.
            AppSettings.getInstance().putInt("queue_for_searching", position);
            updateQueueSummary();
        };
        ListDialog.showDialog(activity, builderList);
    }
}
