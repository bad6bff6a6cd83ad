/*
 * Wires the About section of the settings screen, routing the language switch and the share, rate,
 * feedback, hot-app, update-check and reminder items into this panel's listener callbacks. Two
 * singletons feed it data: HotAppManager calls onDataChanged to refresh the count badge, and
 * UpdateChecker reports check results to onUpdateChecked. The hot-app listener is added in the
 * constructor and removed in onDestroy, so the panel must be destroyed to stop receiving count
 * updates.
 */
package app.settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.PreferenceItemView.PreferenceItemChangeListener;

import update.DataChangeListener;
import update.UpdateChecker;
import update.UpdateResult;

import media.music.musicplayer.R;

import util.PermissionUtil;
import util.StoreNavigator;
import util.ViewUtils;

import locale.LanguageHelper;

import hotapp.HotAppManager;

import helper.ActivityLauncher;

import observable.DataObservable;

public class AboutSettings extends PreferencePanel implements PreferenceItemChangeListener, View.OnClickListener, DataObservable.UpdateListener, DataChangeListener {
    /**
     * Count badge, bound once in the constructor and rewritten on every onDataChanged call.
     */
    private final TextView hotAppCountView;


    private PreferenceItemView checkUpdateItem;
    private PreferenceItemView hideUpdateReminderItem;

    public AboutSettings(BaseActivity c) {
        super(c);
        PreferenceItemView useEnglishItem = c.findViewById(R.id.preference_use_english);
        useEnglishItem.setOnPreferenceChangedListener(this);


        c.findViewById(R.id.preference_share).setOnClickListener(this);
        c.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        c.findViewById(R.id.preference_feedback).setOnClickListener(this);

        hotAppCountView = c.findViewById(R.id.preference_hot_app_count);

        // A solid oval background puts the count text on a round red badge; a new drawable is made
        // for each panel.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtils.setBackground(hotAppCountView, drawable);

        c.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        HotAppManager.getInstance().addListener(this);
        // Called once by hand right after registering, so the badge shows the current count before
        // the first change notification arrives.
        onDataChanged();

        hideUpdateReminderItem = c.findViewById(R.id.preference_hide_update_reminder);
        // The toggle's selected state starts from the persisted flag; onClick flips view and
        // setting together, which keeps the two in step.
        hideUpdateReminderItem.setSelected(UpdateChecker.getInstance().isReminderHidden());
        hideUpdateReminderItem.setOnClickListener(this);

        checkUpdateItem = c.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box starts with no tag and visible; onUpdateChecked later hides it when a
        // check finds an update.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtils.setVisible(checkUpdateItem.getSelectBox(), true);
        UpdateChecker.getInstance().register(c, this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceView, boolean isChecked) {
        if (preferenceView.getId() == R.id.preference_use_english) {
            LanguageHelper.apply(c);
        }
    }

    @Override
    public void onUpdateChecked(UpdateResult result) {
        // The box is shown only when the check found no update, so hasUpdate() returning true
        // hides it.
        ViewUtils.setVisible(checkUpdateItem.getSelectBox(), !result.hasUpdate());
    }

    @Override
    public void onDestroy() {
        HotAppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            HotAppManager.getInstance().openHotApp(c);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            ActivityLauncher.openRateApp(c);
        } else if (v.getId() == R.id.preference_share) {
            if (PermissionUtil.isSupported()) {
                StoreNavigator.share(c);
            }
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // The new value comes from the view's state rather than from the stored setting, which
            // is correct only because the constructor synchronised them.
            boolean newCheckState = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(newCheckState);
            UpdateChecker.getInstance().setReminderHidden(newCheckState);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateChecker.getInstance().checkUpdate(c);

        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(c);
        }
    }

    @Override
    public void onDataChanged() {
        // The number is always written as text, even 0 becomes "0"; ViewUtils then decides
        // visibility from whether the count is zero.
        int hotAppCount = HotAppManager.getInstance().getCount();
        hotAppCountView.setText(String.valueOf(hotAppCount));
        ViewUtils.setCountVisible(hotAppCountView, hotAppCount == 0);
    }
}
