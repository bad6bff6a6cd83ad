package res;

import media.music.musicplayer.R;

/**
 * Layouts the dialog bases inflate.
 */
public final class Layouts {
    public static final int dialog_bottom_sheet = R.layout.dialog_bottom_sheet;
    public static final int dialog_template = R.layout.dialog_template;

    private Layouts() {
    }
}
