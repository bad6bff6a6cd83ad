/*
 * Opens a MessageDialog with a title, a message and two buttons on a bare AppCompatActivity and
 * reads back every TextView in its content in layout order. A click on the right button must reach
 * its listener with the shown dialog while leaving it open; a click on the left one must close it
 * once the main looper has run.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    /**
     * Depth-first in child order, so the list follows the layout from top to bottom; Buttons
     * extend TextView and are collected too, and a TextView's own children are never visited.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTitleMessageAndButtons_andCallsBackOnAClick() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageDialog.MessageParams params = MessageDialog.MessageParams.create(activity);
        params.title = "Delete";
        params.message = "Delete 2 songs?";
        params.leftButtonText = "Cancel";
        params.rightButtonText = "OK";
        List<Object> clicked = new ArrayList<>();
        params.rightButtonListener = (dialog, which) -> clicked.add(dialog);
        MessageDialog.showDialog(activity, params);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<TextView> views = new ArrayList<>();
        texts(dialog.findViewById(android.R.id.content), views);
        // Exactly four texts are expected, so any further TextView in the dialog's layout fails
        // this check before the order checks run.
        assertEquals(4, views.size());
        assertEquals("Delete", views.get(0).getText().toString());
        assertEquals("Delete 2 songs?", views.get(1).getText().toString());
        assertEquals("Cancel", views.get(2).getText().toString());
        assertEquals("OK", views.get(3).getText().toString());

        views.get(3).performClick();
        assertEquals(1, clicked.size());
        assertSame(dialog, clicked.get(0));
        // The right button's listener does not dismiss the dialog, so it is still showing after
        // the callback.
        assertTrue(dialog.isShowing());
        views.get(2).performClick();
        // The dialog is checked only after the main looper is idled, so the left click's close
        // takes effect before the assertion.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
