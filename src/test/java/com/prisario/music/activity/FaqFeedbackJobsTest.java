/*
 * Exercises the help screens with one 2 s song installed as the library: FAQ rows, the feedback
 * form and the in-app web search page. The FAQ test expands rows and votes, then follows their
 * action rows to the scan screen, the battery optimization settings and the feedback screen. The
 * feedback test fills a tag, text and attachments and sends them through a chooser, and its
 * closing dialog ends the screen. The web test loads the search results page and drives the back
 * item from the WebView's history.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.web.SimpleWebView;
import android.widget.EditText;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class FaqFeedbackJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void install() throws Exception {
        Host.reset();
        // The song is written before Host.install, so the library built from the root folder
        // contains it.
        Host.wav(tmp.getRoot(), "One.wav", 2000);
        Host.install(tmp.getRoot());
        Host.settle();
    }

    @Test
    public void faqItemExpandsTakesAVoteAndItsScanRowStartsAScan() throws Exception {
        Activity faq = Robolectric.buildActivity(ActivityFaq.class).setup().get();
        Host.settle();
        View first = Host.rows(faq, R.id.faq_list).get(0);
        View panel = first.findViewById(R.id.faq_expand_panel);
        assertEquals(View.GONE, panel.getVisibility());
        first.findViewById(R.id.faq_header).performClick();
        // Tapping the header toggles the panel from GONE to VISIBLE.
        assertEquals(View.VISIBLE, panel.getVisibility());
        first.findViewById(R.id.faq_btn_helpful).performClick();
        assertEquals(faq.getString(R.string.faq_helpful_thanks), ShadowToast.getTextOfLatestToast());
        Host.tap(faq, faq.getString(R.string.scan_library));
        Intent scan = Shadows.shadowOf(faq).getNextStartedActivity();
        assertEquals(ScanMusicActivity.class.getName(), scan.getComponent().getClassName());
        // The default passed here is true, so false proves the FAQ explicitly sets checkPermission
        // to false.
        assertFalse(scan.getBooleanExtra("checkPermission", true));
        // The second question's row asks to keep playing in the background, through a dialog.
        View second = Host.rows(faq, R.id.faq_list).get(1);
        second.findViewById(R.id.faq_header).performClick();
        Host.tap(faq, faq.getString(R.string.faq_allow_background_playing));
        Host.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The button label is matched in upper case, as the dialog shows it.
        View grant = Host.viewWithText(dialog, faq.getString(R.string.grant_permission).toUpperCase());
        grant.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Shadows.shadowOf(faq).getNextStartedActivity().getAction());
        faq.findViewById(R.id.faq_send_feedback).performClick();
        assertEquals(ActivityFeedback.class.getName(),
                Shadows.shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
        // Sending feedback from the FAQ starts the feedback screen and closes the FAQ itself.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void feedbackWithTagTextAndImageIsSentAndItsDialogClosesTheScreen() throws Exception {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        Host.settle();
        ShadowActivity shadow = Shadows.shadowOf(feedback);
        String tag = feedback.getString(R.string.lf_feedback_tag_playback);
        Host.tap(feedback, tag);
        ViewGroup chips = feedback.findViewById(R.id.feedback_flex_selected_tags);
        // Tapping a tag adds one chip to the selected-tags area.
        assertEquals(1, chips.getChildCount());
        EditText input = feedback.findViewById(R.id.feedback_input);
        View submit = feedback.findViewById(R.id.feedback_submit);
        input.setText(" a b c d ");
        // Single letters and spaces are not enough to enable submit, while "Songs skip" is.
        assertFalse(submit.isEnabled());
        input.setText("Songs skip");
        assertTrue(submit.isEnabled());

        // The add tile asks Android's picker for an image; a file manager answers with a file Uri.
        Host.rows(feedback, R.id.feedback_attachment_recycler).get(0).findViewById(R.id.item_add).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Pictures/7.png"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // One picked image plus the add tile make 2 rows.
        assertEquals(2, Host.rows(feedback, R.id.feedback_attachment_recycler).size());
        // Five images at most: the add tile goes with the fifth.
        for (int i = 0; i < 4; i++) {
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/" + i)));
        }
        // After four more content Uris there are 5 images and the add tile is gone, so the count
        // is 5, not 6.
        assertEquals(5, ((RecyclerView) feedback.findViewById(R.id.feedback_attachment_recycler))
                .getAdapter().getItemCount());

        submit.performClick();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // Submit starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Songs skip") && text.contains(tag));
        List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The file goes out through the app's FileProvider, the content Uris as picked.
        assertEquals("content://media.music.musicplayer.fileprovider/external/Pictures/7.png", streams.get(0).toString());
        assertEquals(Uri.parse("content://media/0"), streams.get(1));
        // A result from the chooser triggers the confirmation dialog, whose OK closes the screen.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void webSearchOpensTheKeywordsPageAndBackStepsThroughItsHistory() throws Exception {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        Host.settle();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("blue moon");
        Host.settle();
        search.findViewById(R.id.item_youtube).performClick();
        Intent intent = Shadows.shadowOf(search).getNextStartedActivity();
        ActivityYoutubeMusic web = Robolectric.buildActivity(ActivityYoutubeMusic.class, intent).setup().get();
        WebView page = ((SimpleWebView) web.findViewById(R.id.lrc_web_view)).getWebView();
        String results = "https://m.youtube.com/results?search_query=blue%20moon";
        // The query is encoded into the results URL, the space becoming %20.
        assertEquals(results, Shadows.shadowOf(page).getLastLoadedUrl());
        Menu menu = ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();
        // Back is hidden while there is no page to go back to.
        assertFalse(menu.findItem(R.id.menu_lyric_back).isVisible());

        // The page loads, the user follows one of its links: the engine's history and its report.
        ShadowWebView engine = Shadows.shadowOf(page);
        engine.pushEntryToHistory(results);
        page.loadUrl("https://m.youtube.com/watch?v=1");
        engine.pushEntryToHistory(page.getUrl());
        // Calling the client's doUpdateVisitedHistory by hand stands for the engine's report, the
        // signal the page uses to show back.
        engine.getWebViewClient().doUpdateVisitedHistory(page, page.getUrl(), false);
        assertTrue(menu.findItem(R.id.menu_lyric_back).isVisible());
        menu.performIdentifierAction(R.id.menu_lyric_back, 0);
        // Back steps the WebView to the previous history entry, after which there is no earlier
        // page and the item hides again.
        assertEquals(results, page.getUrl());
        assertFalse(menu.findItem(R.id.menu_lyric_back).isVisible());
    }
}
