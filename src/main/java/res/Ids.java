package res;

import media.music.musicplayer.R;

/**
 * The view ids BottomSheetDialogBase looks up in Layouts.dialog_bottom_sheet.
 */
public final class Ids {
    public static final int coordinator = R.id.coordinator;
    public static final int bottom_sheet = R.id.bottom_sheet;
    public static final int touch_outside = R.id.touch_outside;

    private Ids() {
    }
}
