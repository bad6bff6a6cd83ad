/*
 * Offers a menu for one or more selected music sets: share, plus rename when exactly one set with
 * an id above 1 is selected. Sharing collects the songs of all the sets on ExecutorHolder's
 * executor. It then shares either the single song or the whole list through MusicSetHelper on the
 * main thread. The popup sits above its anchor, right-aligned or left-aligned in RTL, and its
 * height is computed from a freshly built item list.
 */
package popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import media.music.musicplayer.R;

import util.ThreadDispatcher;
import util.RtlUtils;
import util.DensityUtils;
import util.ToastUtil;

import executor.ExecutorHolder;

import ui.dialog.PlaylistDialog;

import helper.MusicSetHelper;

import player.control.MusicUtil;

public class MusicSetShareMenuPopup extends BasePopup {

    private List musicSets;

    public MusicSetShareMenuPopup(BaseActivity activity, List musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List createItems() {
        ArrayList list = new ArrayList();
        // Rename needs exactly one set whose id is above 1. With two sets, or a single set with id
        // 1 or below, only share is shown.
        if (musicSets.size() == 1 && ((MusicSet) musicSets.get(0)).getId() > 1) {
            list.add(PopupItem.create(R.string.rename));
        }
        list.add(PopupItem.create(R.string.share));
        return list;
    }

    @Override
    protected void onItemClick(PopupItem items) {
        dismiss();
        if (items.getTitleRes() == R.string.rename) {
            // The emptiness guard protects the get(0) call that follows.
            if (!musicSets.isEmpty()) {
                PlaylistDialog.newEditInstance((MusicSet) musicSets.get(0), 1).show(((BaseActivity) activity).getDialogFragmentManager(), null);
            }
        } else if (items.getTitleRes() == R.string.share) {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List musics = MusicUtil.getMusicsFromSets(musicSets, true);
                    // On an empty result the worker returns before anything is posted to the main
                    // thread, so no share runs.
                    if (musics.isEmpty()) {
                        ToastUtil.showToast(MusicSetShareMenuPopup.this.activity, R.string.select_musics_empty);
                        return;
                    }
                    ThreadDispatcher.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // More than one song uses the list share, and exactly one uses the
                            // single-song share. Zero was already excluded above.
                            if (musics.size() > 1) {
                                MusicSetHelper.shareMusics(MusicSetShareMenuPopup.this.activity, musics);
                            } else {
                                MusicSetHelper.shareMusic(MusicSetShareMenuPopup.this.activity, (Music) musics.get(0));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (RtlUtils.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getOffsets(View anchor) {
        // createItems is called again here, so the height follows the same rename rule as the
        // items shown. For example, 2 items at 3x density give 144 * 2 + 10 = 298 px.
        List<PopupItem> list = createItems();
        int height = DensityUtils.dp2px(activity, 48.0f) * list.size() + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x is zeroed and y is lifted by the computed height, placing the popup above the anchor.
        location[0] = 0;
        location[1] -= height;
        return location;
    }
}
