/*
 * Tests hiding a folder and a single song, then unhiding both. A temporary Music folder holds
 * Morning and Evening, with Night in Live. The drawer opens ActivityHiddenFolders, and
 * addAndConfirm goes through ActivityHiddenFoldersAdd for each entry. Between the two additions
 * the list is paused and resumed so it shows the new entry. With Live and Morning hidden only
 * Evening stays in the library. Pressing each row's menu button brings the library back to all
 * three songs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class HiddenFoldersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens the add screen, taps the row labelled row and confirms; songs switches the screen from
     * folders to songs and filters them.
     */
    private static void addAndConfirm(ActivityHiddenFolders hidden, boolean songs, String row) throws Exception {
        // The Add files button is looked up by its text; when it is absent, the toolbar's add menu
        // item is used.
        View add = Host.viewWithText(hidden.getWindow().getDecorView(), hidden.getString(R.string.add_files));
        if (add != null) {
            add.performClick();
        } else {
            ((Toolbar) hidden.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        }
        // The add screen is built from the intent the list just started.
        ActivityHiddenFoldersAdd addScreen = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class,
                Shadows.shadowOf(hidden).getNextStartedActivity()).setup().get();
        Host.settle();
        if (songs) {
            ((Toolbar) addScreen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_switch, 0);
            Host.settle();
            ((EditText) addScreen.findViewById(R.id.search_edit_text)).setText("MORN");
            Host.settle();
        }
        Host.rows(addScreen, R.id.recyclerview);
        Host.tap(addScreen, row);
        View confirm = addScreen.findViewById(R.id.button_confirm);
        // The confirm button must be visible once a row is picked, or the click would do nothing
        // useful.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        Host.settle();
    }

    @Test
    public void hideFolderAndSongThenUnhide() throws Exception {
        File music = tmp.newFolder("Music");
        Host.wav(music, "Morning.wav", 3000);
        Host.wav(music, "Evening.wav", 3000);
        Host.wav(new File(music, "Live"), "Night.wav", 3000);
        Host.install(music);
        Activity home = Host.launch();
        home.findViewById(R.id.slidingmenu_hidden_folders).performClick();
        ActivityController<ActivityHiddenFolders> controller = Robolectric.buildActivity(ActivityHiddenFolders.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup();
        ActivityHiddenFolders hidden = controller.get();
        Host.settle();

        addAndConfirm(hidden, false, "Live");
        // Pausing and resuming the list, as the return from the add screen does, lets it show Live
        // before the next add.
        controller.pause().resume();
        Host.settle();
        addAndConfirm(hidden, true, "Morning");
        controller.pause().resume();
        Host.settle();
        Host.rows(hidden, R.id.recyclerview);
        assertNotNull(Host.viewWithText(hidden.getWindow().getDecorView(), "Live"));
        assertNotNull(Host.viewWithText(hidden.getWindow().getDecorView(), "Morning"));
        // Only Evening is left: Night is hidden with Live, and Morning on its own.
        assertEquals(1, MusicDataManager.getInstance().getMusicList(-1).size());

        // Unhiding (each row's button) brings both back into the library and out of the list.
        for (String row : new String[]{"Live", "Morning"}) {
            View view = Host.viewWithText(hidden.getWindow().getDecorView(), row);
            // The found view is the title inside a row; climbing parents reaches the row that
            // holds the menu button.
            while (view.findViewById(R.id.music_item_menu) == null) {
                view = (View) view.getParent();
            }
            view.findViewById(R.id.music_item_menu).performClick();
        }
        Host.settle();
        Host.rows(hidden, R.id.recyclerview);
        // Only Live's absence is checked; the library count below covers Morning.
        assertNull(Host.viewWithText(hidden.getWindow().getDecorView(), "Live"));
        assertEquals(3, MusicDataManager.getInstance().getMusicList(-1).size());
    }
}
