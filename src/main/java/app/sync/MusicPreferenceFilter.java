/*
 * Flags songs that the minimum-duration, minimum-size or hide settings rule out. accept returns
 * true for a flagged song, so counting the accepted songs gives the ignored total.
 */
package app.sync;

import com.prisario.music.entity.Music;

import util.ListUtils;

import helper.AppSettings;

public class MusicPreferenceFilter implements ListUtils.Filter {

    /**
     * Settings are captured when the filter is created, so later changes need a new instance.
     */
    private boolean enableMinDuration = AppSettings.getInstance().isMinDurationEnabled();
    private int minDuration = AppSettings.getInstance().getMinDuration();
    private boolean enableMinSize = AppSettings.getInstance().isMinSizeEnabled();
    private int minSize = AppSettings.getInstance().getMinSize();

    private boolean excludeHidden = AppSettings.getInstance().isExcludeHidden();

    @Override
    public boolean accept(Object o) {
        return isExcluded((Music) o);
    }

    /**
     * Unlike MusicJudge, this does not check whether the file exists and changes no status.
     */
    public boolean isExcluded(Music music) {
        return this.enableMinDuration && music.getDuration() < this.minDuration || this.enableMinSize && music.getSize() < this.minSize || this.excludeHidden && music.isHidden();
    }
}
