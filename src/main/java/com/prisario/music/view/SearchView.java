/*
 * Lays out the toolbar search in code: the EditText takes the remaining width by weight 1 and the
 * clear button is a fixed square. Text and hint colours come from the skin that is current at
 * construction. Typing runs afterTextChanged, which shows the clear button only for non-empty text
 * and forwards the text; tapping clear empties the field, which runs afterTextChanged again and
 * reports an empty query. The keyboard's search action or Enter goes to onQueryTextSubmit.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import media.music.musicplayer.R;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.DensityUtils;

/**
 * The search box of the toolbar: a one-line text field and a clear button, shown while there is
 * text. Every change of the text and the keyboard's search action go to the OnQueryTextListener.
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * The result of onQueryTextChange is ignored; the result of onQueryTextSubmit becomes the
     * editor action's return value.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    private final EditText editText;
    private final ImageView clearButton;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();

        editText = new EditText(context);
        editText.setId(R.id.search_edit_text);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.search_hint);
        editText.setTextColor(skin.getTextColor());
        // Keeps the text colour's RGB and sets alpha to 0x80, so a text colour of 0xFF212121 gives
        // a half-transparent 0x80212121 hint.
        editText.setHintTextColor((skin.getTextColor() & 0x00FFFFFF) | 0x80000000);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            // With no listener, or with any other action, returning false lets the EditText run
            // its default handling.
            if (search && listener != null) {
                return listener.onQueryTextSubmit(getQuery());
            }
            return false;
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // A 40 dp square with 10 dp padding on each side leaves 20 dp for the icon.
        int size = DensityUtils.dp2px(context, 40f);
        int padding = DensityUtils.dp2px(context, 10f);
        clearButton = new ImageView(context);
        clearButton.setId(R.id.search_edit_clear);
        clearButton.setImageResource(R.drawable.vector_lyric_net_close);
        clearButton.setPadding(padding, padding, padding, padding);
        clearButton.setColorFilter(skin.getTextColor());
        clearButton.setContentDescription(context.getString(R.string.clear));
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(this);
        addView(clearButton, new LayoutParams(size, size));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    private String getQuery() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // No listener call is needed here: setText runs afterTextChanged, which hides the button
        // and reports the empty text.
        editText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        if (listener != null) {
            listener.onQueryTextChange(s.toString());
        }
    }
}
