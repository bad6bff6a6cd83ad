package app.theme;

import media.music.musicplayer.R;

/**
 * View tag keys under which ThemeManager stores a view's skin tag when it is set from code rather
 * than from the layout.
 */
public final class DialogTags {
    public static final int EDIT_TEXT = R.id.skin_tag_edit_text;
    public static final int DIVIDER = R.id.id_recycler_divider;
    public static final int RECYCLER_DIVIDER = R.id.id_recycler_divider;

    private DialogTags() {
    }
}
