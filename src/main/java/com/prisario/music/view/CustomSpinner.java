/*
 * Shows the chosen entry as its text and on tap opens a modal list anchored to it, built anew each
 * time from the current entries. A pick goes through setSelection, so the text and stored index
 * agree, then the list closes and the listener receives the list's parent, view, position and id.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Text showing the chosen entry; a tap drops down the list of entries below it. Picking one
 * selects it, closes the list and tells the item click listener.
 */
public class CustomSpinner extends AppCompatTextView {
    private CharSequence[] entries = new CharSequence[0];
    private int selection = 0;
    private AdapterView.OnItemClickListener listener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showPopup());
    }

    private void showPopup() {
        // With no entries there is nothing to pick, so no list opens.
        if (entries.length == 0) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
        // Done after show, once the list view exists, to scroll the list to the current entry; -1
        // skips it.
        if (selection >= 0 && popup.getListView() != null) {
            popup.getListView().setSelection(selection);
        }
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries != null ? entries : new CharSequence[0];
        // The stored index is applied to the new entries, so an index past their end becomes -1
        // and the text clears.
        setSelection(selection);
    }

    public void setEntriesResourceId(int arrayResId) {
        setEntries(getResources().getTextArray(arrayResId));
    }

    /**
     * A position outside the entries clears the text; -1 means nothing is chosen.
     */
    public void setSelection(int position) {
        // Example: with three entries, position 3 or -5 both become -1 and a null text.
        selection = position >= 0 && position < entries.length ? position : -1;
        setText(selection >= 0 ? entries[selection] : null);
    }

    public int getSelection() {
        return selection;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
