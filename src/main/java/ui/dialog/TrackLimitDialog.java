/*
 * Builds its view in code: a titled vertical LinearLayout holding a single-choice ListView with
 * one label for each entry of TrackLimitHelper.LIMITS, and the current limit checked. A tap stores
 * the tapped limit, posts the change event through the activity and dismisses the dialog. The
 * order of LIMITS fixes both the label order and the position used on click.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.menu.ThemeDialogFragment;

import media.music.musicplayer.R;

import playlist.TrackLimitHelper;

import util.DensityUtils;

/**
 * Picks the playlist track limit from TrackLimitHelper.LIMITS. A pick is stored and announced
 * with TrackLimitHelper.ChangedEvent, then the dialog closes.
 */
public class TrackLimitDialog extends ThemeDialogFragment {

    public static TrackLimitDialog newInstance() {
        return new TrackLimitDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the current density; the title's bottom padding is half of
        // this.
        int padding = DensityUtils.dpToPx(activity, 16);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(R.string.track_limit);
        title.setTextSize(18);
        title.setTag("dialogTitle");
        title.setPadding(0, 0, 0, padding / 2);
        root.addView(title);

        String[] labels = new String[TrackLimitHelper.LIMITS.length];
        // Stays at the first entry when the stored limit matches none of LIMITS; if several
        // entries match, the last one wins.
        int selected = 0;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TrackLimitHelper.getLabel(activity, TrackLimitHelper.LIMITS[i]);
            if (TrackLimitHelper.LIMITS[i] == TrackLimitHelper.getLimit()) {
                selected = i;
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
        // setItemChecked shows a check only because CHOICE_MODE_SINGLE was set above.
        listView.setItemChecked(selected, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes LIMITS directly, since the labels were built in that same order.
            TrackLimitHelper.setLimit(TrackLimitHelper.LIMITS[position]);
            activity.postEvent(new TrackLimitHelper.ChangedEvent());
            dismiss();
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
