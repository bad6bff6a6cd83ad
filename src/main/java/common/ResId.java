package common;

import media.music.musicplayer.R;

/**
 * The view ids ListDialog and TemplateDialog look up in their layouts.
 */
public final class ResId {
    public static final int title = R.id.title;
    public static final int listView = R.id.listView;
    public static final int buttonBar = R.id.buttonBar;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int primaryIcon = R.id.primaryIcon;
    public static final int secondaryIcon = R.id.secondaryIcon;
    public static final int itemText = R.id.itemText;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int customPanel = R.id.customPanel;
    public static final int titleText = R.id.titleText;
    public static final int messageText = R.id.messageText;

    private ResId() {
    }
}
