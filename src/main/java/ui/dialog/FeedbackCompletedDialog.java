/*
 * Shows a completion notice at a 0.7 width ratio whose OK button dismisses the dialog and then
 * finishes the host activity, so confirming also leaves the screen behind it.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.menu.ThemeDialogFragment;

import media.music.musicplayer.R;

public class FeedbackCompletedDialog extends ThemeDialogFragment {

    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    @Override
    protected float getWidthRatio() {
        return 0.7F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback_completed, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed first, then its activity is finished.
            activity.finish();
        });
        return view;
    }
}
