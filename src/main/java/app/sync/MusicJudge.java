/*
 * Decides, for each stored music entry, whether current settings or a missing file exclude it, and
 * moves its status between 1 and 2 to match. The thresholds are read from AppSettings once, in the
 * constructor. judge records each status change in the shared SparseArray, keyed by music id,
 * which the caller later writes back.
 */
package app.sync;

import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;

import java.util.Map;

import util.DebugConfig;
import util.FileUtil;
import util.ListUtils;

import helper.AppSettings;

public class MusicJudge implements ListUtils.Filter {

    private boolean enableMinDuration;
    private boolean enableMinSize;
    private boolean excludeHidden;

    private int minDuration;
    private int minSize;
    private SparseArray changedMusic;

    public MusicJudge(SparseArray changed) {
        this.changedMusic = changed;
        this.enableMinDuration = AppSettings.getInstance().isMinDurationEnabled();
        this.minDuration = AppSettings.getInstance().getMinDuration();
        this.enableMinSize = AppSettings.getInstance().isMinSizeEnabled();
        this.minSize = AppSettings.getInstance().getMinSize();
        this.excludeHidden = AppSettings.getInstance().isExcludeHidden();
    }

    @Override
    public boolean accept(Object o) {
        // Accepts the entries that judge does not exclude. judge still runs for every accepted or
        // rejected entry, so its status side effects always happen.
        return !judge((Map.Entry) o);
    }

    public boolean judge(Map.Entry entry) {
        Music music = (Music) entry.getValue();
        boolean exists = FileUtil.exists(music.getPath());
        boolean excluded = this.enableMinDuration && music.getDuration() < this.minDuration ||
                this.enableMinSize && music.getSize() < this.minSize ||
                this.excludeHidden && music.isHidden() ||
                !exists;
        if (excluded) {
            // An entry at status 1 becomes 2 on any exclusion, but one at status 0 only when its
            // file is gone. For example, status 0 with a duration below the minimum stays
            // unchanged.
            if (music.getStatus() == 1 || (!exists && music.getStatus() == 0)) {
                music.setStatus(2);
                music.setStatusTime(System.currentTimeMillis());
                this.changedMusic.put(music.getId(), music);
            }
        } else if (music.getStatus() == 2) {
            // An entry at status 2 that is no longer excluded returns to 1, and its status time is
            // cleared to 0.
            music.setStatus(1);
            music.setStatusTime(0L);
            this.changedMusic.put(music.getId(), music);
            if (DebugConfig.DEBUG) {
                Log.e("MusicJudge", "add:" + music.getPath());
            }
        }
        return excluded;
    }
}
