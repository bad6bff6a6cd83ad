/*
 * Drives the search screen and the home-screen shortcuts through Robolectric against a small
 * library: install() builds a music folder with two songs at its top and one in a "Live"
 * subfolder, then installs it. The first test opens search from the home toolbar, types queries
 * and checks the grouped result rows, what a tapped row plays or opens, the scan button shown for
 * no results and the clear button. The second launches ActivityShortcutLauncher with each action
 * intent and checks whether it plays or shows a page, and pins a set shortcut from the set menu.
 * AudioController, AppSettings and MusicDataManager are singletons, so each step sees what the
 * earlier steps left behind. For that reason the order of steps matters: the search-queue setting,
 * for example, is changed before the query whose tap it governs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void install() throws Exception {
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Alpha.wav", 30000);
        Host.wav(folder, "Beta.wav", 40000);
        // Night goes into the "Live" subfolder, so the "LIVE" query below expects a match under
        // Songs, Albums and Folders at once.
        Host.wav(new File(folder, "Live"), "Night.wav", 50000);
        Host.install(folder);
        Host.settle();
    }

    /** The texts of the result rows, in order, and the rows themselves by their first text. */
    private static List<String> rows(RecyclerView list, List<View> views) {
        // A RecyclerView creates its child rows only in a layout pass, so without this measure and
        // layout getChildCount would be 0; the 4000 px height leaves room for every row of these
        // short result lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Section headers have no music_item_title, so the header title is looked up next; a
            // row with neither view makes getText throw and fails the test.
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.search_section_title);
            }
            texts.add(title.getText().toString());
            // views is filled index for index with texts, so a caller can tap by position;
            // views.get(1) is the first row under the "Songs (1)" header.
            views.add(list.getChildAt(i));
        }
        return texts;
    }

    @Test
    public void searchFindsSongsAndSetsPlaysAndOpensThemAndOffersTheScan() throws Exception {
        install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_search, 0);
        // Under Robolectric the toolbar action only records the intent it starts; the search
        // activity is then built from that intent by hand.
        Intent intent = shadowHome.getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), intent.getComponent().getClassName());
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        Host.settle();
        EditText edit = search.findViewById(R.id.search_edit_text);
        RecyclerView list = search.findViewById(R.id.recyclerview);
        List<View> views = new ArrayList<>();

        edit.setText("alp");
        Host.settle();
        // "alp" is expected to match "Alpha" regardless of case, giving one header and one song
        // row.
        assertEquals("[Songs (1), Alpha]", rows(list, views).toString());
        views.get(1).performClick();
        Host.settle();
        assertEquals("Alpha", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
        // With the search-queue setting left at its default, tapping a result queues the whole
        // library of three songs.
        assertEquals(3, AudioController.getInstance().getQueueSize()); // queue for searching: all songs

        // Setting 1 makes the queue just the search results, so tapping Night below leaves a queue
        // of 1.
        AppSettings.getInstance().putInt("queue_for_searching", 1); // search results
        edit.setText("LIVE");
        Host.settle();
        // views is reused, so it is cleared first; otherwise the old rows would keep the low
        // indices.
        views.clear();
        // Indices after this call: 0 "Songs (1)", 1 Night, 2 "Albums (1)", 3 the Live album, 4
        // "Folders (1)", 5 the Live folder.
        assertEquals("[Songs (1), Night, Albums (1), Live, Folders (1), Live]", rows(list, views).toString());
        views.get(1).performClick();
        Host.settle();
        assertEquals(1, AudioController.getInstance().getQueueSize());
        // Index 3 is the album row, which is expected to open ActivityAlbumMusic rather than play.
        views.get(3).performClick();
        Intent opened = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), opened.getComponent().getClassName());

        edit.setText("unknown");
        Host.settle();
        // contains is used because this query is checked only for its Artists section, not for the
        // full list of rows.
        assertTrue(rows(list, new ArrayList<>()).contains("Artists (1)"));

        edit.setText("nothing like it");
        Host.settle();
        // A query with no match leaves the adapter empty; the empty view's button then starts
        // ScanMusicActivity.
        assertEquals(0, list.getAdapter().getItemCount());
        search.findViewById(R.id.empty_button).performClick();
        assertEquals(ScanMusicActivity.class.getName(),
                Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        edit.setText("beta");
        Host.settle();
        // The clear button must empty both the text and the result list, which is checked after it
        // settles.
        search.findViewById(R.id.search_edit_clear).performClick();
        Host.settle();
        assertEquals("", edit.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The visible texts under a view, laid out on a large screen first. */
    private static List<String> texts(View root) {
        // The same 1080 by 4000 layout as rows(), so views that exist only after layout are
        // present before the walk.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /**
     * Walks the tree depth first, skipping every view that is not VISIBLE together with its
     * subtree, and adds each visible TextView's text to out. It stops at the first TextView whose
     * text equals find and returns it. With find null, equals is never true, so the whole tree is
     * collected and null is returned.
     */
    private static View collect(View view, List<String> out, String find) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
            if (((TextView) view).getText().toString().equals(find)) {
                return view;
            }
        }
        // The instanceof test sits inside the loop condition, so a plain View runs zero
        // iterations.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = collect(((android.view.ViewGroup) view).getChildAt(i), out, find);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ActivityShortcutLauncher launch(Intent intent) throws Exception {
        ActivityShortcutLauncher activity = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    @Test
    public void shortcutsPlayOrOpenTheirPages() throws Exception {
        install();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(context, ActivityShortcutLauncher.class);
        // ACTION_SHUFFLE is expected to finish the launcher at once and start playing all three
        // songs.
        assertTrue(launch(new Intent(shortcut).setAction("com.prisario.music.ACTION_SHUFFLE")).isFinishing());
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals(3, AudioController.getInstance().getQueueSize());
        // Pauses the playback the shuffle started, so the ACTION_PLAY check below proves that the
        // action resumes it.
        AudioController.getInstance().playOrPause();
        Host.settle();
        assertTrue(launch(new Intent(shortcut).setAction("com.prisario.music.ACTION_PLAY")).isFinishing());
        assertTrue(AudioController.getInstance().isPlaying());

        // This page is kept because its fragment manager later hosts the set menu dialog.
        ActivityShortcutLauncher page = launch(new Intent(shortcut).setAction("com.prisario.music.ACTION_SEARCH"));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof app.fragment.SearchFragment);
        List<String> recent = texts(launch(new Intent(shortcut).setAction("com.prisario.music.ACTION_RECENT_ADDED"))
                .findViewById(R.id.main_fragment_container));
        // The list is passed as the message, so a failure prints the texts that were found.
        assertTrue(recent.toString(), recent.contains("Night"));

        // The set menu's home-screen item pins a shortcut that opens the set here.
        com.prisario.music.entity.MusicSet live = data.MusicDataManager.getInstance().getMusicSets(-5).stream()
                .filter(set -> "Live".equals(set.getName())).findFirst().get();
        // The menu is built for the "Live" set picked out of getMusicSets(-5) just above.
        ui.dialog.MusicSetMenuDialog menu = ui.dialog.MusicSetMenuDialog.newInstance(live);
        menu.show(page.getSupportFragmentManager(), null);
        Host.settle();
        // The "Home screen" text is found and its parent row is clicked, the row being what the
        // test expects to carry the click.
        View item = collect(menu.getDialog().getWindow().getDecorView(), new ArrayList<>(), "Home screen");
        ((View) item.getParent()).performClick();
        // The only pin made in this test, so get(0) is the Live set's shortcut.
        List<android.content.pm.ShortcutInfo> pinned = context.getSystemService(android.content.pm.ShortcutManager.class)
                .getPinnedShortcuts();
        List<String> set = texts(launch(pinned.get(0).getIntent()).findViewById(R.id.main_fragment_container));
        // The pinned intent must open the set page with the set's own song, Night, and not the
        // library's other songs.
        assertTrue(set.toString(), set.contains("Night") && !set.contains("Alpha"));

        // A running page takes a new intent the same way.
        org.robolectric.android.controller.ActivityController<ActivityShortcutLauncher> running =
                Robolectric.buildActivity(ActivityShortcutLauncher.class, pinned.get(0).getIntent()).setup();
        // The activity is already showing the set page, so a new intent must replace its fragment
        // with SearchFragment just as a fresh launch does.
        running.newIntent(new Intent(shortcut).setAction("com.prisario.music.ACTION_SEARCH"));
        Host.settle();
        assertTrue(running.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof app.fragment.SearchFragment);
    }
}
