/*
 * Handles launches chosen by intent action. Shuffle and play start playback through
 * AudioController and finish at once. Search opens a SearchFragment, recent-added opens that set,
 * and anything else opens a MusicSet parsed from the extra_type and extra_data extras, falling
 * back to recent-added. initData checks shuffle and play on the launching intent. handleIntent
 * covers the first intent from initView and later ones from onNewIntent. A parsed set with an id
 * above 1 is passed to executeTask; if doInBackground reports it no longer exists, onPostExecute
 * shows a toast and finishes. The sliding panel's offset picks the status bar theme, and the panel
 * takes back presses first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.dialog.base.BaseFragment;
import app.dialog.menu.MusicBaseFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetFragment;
import app.fragment.SearchFragment;

import com.lb.library.translucent.DirectoryLayout;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.ToastUtil;

import util.ColorStateUtil;

import data.MusicDataManager;

import helper.ActivityLauncher;
import helper.MusicSetUtil;
import util.WindowInsetsUtil;

import player.control.AudioController;

public class ActivityShortcutLauncher extends BaseActivity {

    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    private PanelHelper panelController;

    /**
     * Does the same action dispatch as initData, for an intent delivered to a live instance or the
     * first intent from initView.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.getShuffleSet(this), null);
            finish();
            return;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        }

        // Every branch below assigns a fragment, and it is always shown by replacing the
        // container.
        MusicBaseFragment fragment;
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = MusicSetFragment.newInstance(MusicSetUtil.getRecentAddedSet(this), false);
        } else {
            // Both extras may be null, for example when an unknown action arrives without them.
            // The set then stays null and recent-added is used.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");

            MusicSet set = null;

            if ("music_set".equals(type)) {
                set = MusicSetUtil.parseMusicSet(data);
                // Only sets with an id above 1 get the existence check. The fragment is still
                // built right away, and the check result can close the activity afterwards.
                if (set != null && set.getId() > 1) {
                    executeTask(set);
                }
            }

            // Reached when the type is not music_set or parsing gave null.
            if (set == null) {
                set = MusicSetUtil.getRecentAddedSet(this);
            }
            fragment = MusicSetFragment.newInstance(set, false);
        }
        // Replaces the container with no back stack and no animation, so a new intent discards the
        // fragment currently shown.
        showFragment(fragment, false, false);
    }

    /**
     * The intent carries no action, so handleIntent always takes the extras branch for launches
     * made here.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.getShuffleSet(this), null);
            finish();
            return true;
        }
        if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object doInBackground(Object object) {
        // Handles the MusicSet queued by handleIntent and answers whether MusicDataManager still
        // has it. Other objects go to the base class.
        if (object instanceof MusicSet) {
            return MusicDataManager.getInstance().existsMusicSet((MusicSet) object);
        }
        return super.doInBackground(object);
    }

    @Override
    protected void onPostExecute(Object o, Object result) {
        // Only an explicit Boolean false closes the screen. A true or any other result just
        // continues to the base class.
        if (o instanceof MusicSet && result instanceof Boolean && !((boolean) result)) {
            ToastUtil.show(this, R.string.playlist_not_exit);
            finish();
        }
        super.onPostExecute(o, result);
    }

    @Override
    protected int getStatusBarTheme(ThemeSkin skin) {
        // panelController is null until initView runs, so the closed-panel offset 0 is used then.
        return ColorStateUtil.getStatusBarTheme(panelController != null ? panelController.getSlideOffset() : 0f);
    }

    @Override
    public void updateFloatingViews() {
        // Posted so the container lookup runs on a later main-thread pass, giving a just-committed
        // fragment transaction a chance to be applied first.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                MusicBaseFragment fragment = (MusicBaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (null != fragment) {
                    fragment.resetFloatingViews(floatButton, locationView);
                } else {
                    // With no fragment in the container, the button is detached and the location
                    // view is kept hidden.
                    floatButton.attachTo(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    /**
     * The tag is the fragment's simple class name, so two fragments of the same class share a tag.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean anim) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        // Hiding the current fragment instead of replacing it keeps its view and state alive, so
        // popping the back stack shows it again unchanged.
        if (addToBackStack) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(R.id.main_fragment_container, fragment, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Sets a flag in ActivityLauncher after each switch, whichever of the two paths was taken.
        ActivityLauncher.setFragmentSwitched(true);
    }

    @Override
    public void onBackPressed() {
        // The sliding panel gets the first chance. When it consumes the press, the fragment back
        // stack and the activity are left alone.
        if (slidingPanel.handleBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void initView(View skinLayout, Bundle bundle) {
        WindowInsetsUtil.applyInsets(skinLayout, R.id.main_fragment_container);

        floatButton = (CustomFloatingActionButton) findViewById(R.id.main_float_button);
        floatButton.setShowEnabled(false);

        locationView = (RecyclerLocationView) findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        // The root passed in must be a DirectoryLayout, or this cast throws.
        panelController = new PanelHelper((DirectoryLayout) skinLayout, slidingPanel);
        slidingPanel.addPanelSlideListener(panelController);

        // Only on first creation. After recreation the FragmentManager restores the fragments
        // itself, and the intent is not handled a second time.
        if (bundle == null) {
            // Fills two separate containers with the bottom and main control fragments in one
            // transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();

            handleIntent(getIntent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

}
