/*
 * Keeps every empty-state setting in fields and passes each setter through update(), which copies
 * all fields onto the views in one pass once they exist. setVisible inflates the stub the first
 * time the state is shown, so until then setters only store values. Each extra setter name, such
 * as setEmptyText, setScanText or setShowFooter, forwards to one of the few setters that store a
 * field. While loading is true, the image, the message and both buttons are gone whatever their
 * settings.
 */
package app.ui.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import media.music.musicplayer.R;
import theme.ThemeSkin;

/**
 * The empty state of a list: an image, a message and up to two buttons (the first may carry an
 * icon), inflated from the list's ViewStub the first time it is shown. While loading, only a
 * progress spinner shows. Setters may be called before the stub is inflated; the values are
 * applied when it is.
 */
public class EmptyViewHelper {

    private final ViewStub stub;
    /**
     * Null until the first setVisible(true). update() returns early while it is null, and the
     * child view fields below are filled at the same moment.
     */
    private View layout;
    private ProgressBar progressView;
    private ImageView imageView;
    private TextView messageView;
    private TextView buttonView;
    private TextView secondButtonView;

    private boolean shown;
    private boolean loading;
    private int imageRes;
    private CharSequence message;
    private CharSequence buttonText;
    private Drawable buttonIcon;
    private boolean buttonIconVisible = true;
    private boolean buttonVisible;
    private View.OnClickListener buttonListener;
    private CharSequence secondButtonText;
    private boolean secondButtonVisible;
    private View.OnClickListener secondButtonListener;
    /**
     * -1 keeps the layout's own top padding, and any value of 0 or more replaces it.
     */
    private int topMargin = -1;
    /**
     * These defaults hold until applySkin supplies the skin's text and accent colours.
     */
    private int textColor = 0x99000000;
    private int accentColor = 0xFF1A9EF1;

    /**
     * The list itself stays visible while the empty state shows, so its header rows remain.
     */
    public EmptyViewHelper(View listView, ViewStub stub) {
        this.stub = stub;
    }

    public void showEmpty() {
        setVisible(true);
    }

    public void show() {
        setVisible(true);
    }

    public void hideEmpty() {
        setVisible(false);
    }

    public void hide() {
        setVisible(false);
    }

    public void setVisible(boolean visible) {
        shown = visible;
        // The layout != null check keeps inflation to a single time, as a ViewStub cannot be
        // inflated twice. Hiding before the first show inflates nothing.
        if (visible && layout == null) {
            // The layout resource has to be set before inflate(), and the ids looked up below must
            // exist in that layout.
            stub.setLayoutResource(R.layout.layout_list_empty_content);
            layout = stub.inflate();
            progressView = layout.findViewById(R.id.empty_progress);
            imageView = layout.findViewById(R.id.empty_image);
            messageView = layout.findViewById(R.id.empty_message);
            buttonView = layout.findViewById(R.id.empty_button);
            secondButtonView = layout.findViewById(R.id.empty_second_button);
        }
        update();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void setImageResource(int resId) {
        imageRes = resId;
        update();
    }

    public void setEmptyIcon(int resId) {
        setImageResource(resId);
    }

    public void setMessage(CharSequence text) {
        message = text;
        update();
    }

    public void setEmptyText(CharSequence text) {
        setMessage(text);
    }

    public void setText(CharSequence text) {
        setMessage(text);
    }

    public void setButtonText(CharSequence text) {
        buttonText = text;
        update();
    }

    public void setActionText(CharSequence text) {
        setButtonText(text);
    }

    public void setScanText(CharSequence text) {
        setButtonText(text);
    }

    public void setTitle(CharSequence text) {
        setButtonText(text);
    }

    public void setIcon(Drawable icon) {
        buttonIcon = icon;
        update();
    }

    public void setScanIcon(Drawable icon) {
        setIcon(icon);
    }

    public void setIconVisible(boolean visible) {
        buttonIconVisible = visible;
        update();
    }

    public void setShowHeader(boolean show) {
        setIconVisible(show);
    }

    public void setButtonVisible(boolean visible) {
        buttonVisible = visible;
        update();
    }

    public void setScanVisible(boolean visible) {
        setButtonVisible(visible);
    }

    public void setShowWhenEmpty(boolean show) {
        setButtonVisible(show);
    }

    public void setShowFooter(boolean show) {
        setButtonVisible(show);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
        update();
    }

    public void setActionClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setScanClickListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setAction(View.OnClickListener listener) {
        // Sets the listener and shows the button in one call, and each of the two steps runs
        // update() on its own.
        setOnButtonClickListener(listener);
        setButtonVisible(true);
    }

    public void setHiddenFoldersText(CharSequence text) {
        secondButtonText = text;
        update();
    }

    public void setHiddenFoldersVisible(boolean visible) {
        secondButtonVisible = visible;
        update();
    }

    public void setHiddenFoldersClickListener(View.OnClickListener listener) {
        secondButtonListener = listener;
        update();
    }

    /**
     * Space in pixels above the empty content.
     */
    public void setTopMargin(int px) {
        topMargin = px;
        update();
    }

    public void applySkin(ThemeSkin skin) {
        textColor = skin.getTextColor();
        accentColor = skin.getAccentColor();
        update();
    }

    private void update() {
        if (layout == null) {
            return;
        }
        // Hiding only changes visibility, so the views and stored values are kept for the next
        // show.
        layout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (topMargin >= 0) {
            // Only the top padding changes. For example, setTopMargin(48) puts 48 px above the
            // content, while left, right and bottom padding keep their values.
            layout.setPadding(layout.getPaddingLeft(), topMargin, layout.getPaddingRight(), layout.getPaddingBottom());
        }
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // With loading false, the image shows only when a resource is set. The resource is
        // assigned only when it is nonzero, so an id of 0 never reaches setImageResource.
        imageView.setVisibility(!loading && imageRes != 0 ? View.VISIBLE : View.GONE);
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        messageView.setVisibility(!loading && message != null ? View.VISIBLE : View.GONE);
        messageView.setText(message);
        messageView.setTextColor(textColor);
        buttonView.setVisibility(!loading && buttonVisible ? View.VISIBLE : View.GONE);
        // A null button text leaves the button's current text in place. The message and the second
        // button differ: their text is always assigned, even when it is null.
        if (buttonText != null) {
            buttonView.setText(buttonText);
        }
        buttonView.setTextColor(accentColor);
        // The icon goes at the start edge. With buttonIconVisible false or no icon set, the start
        // drawable is cleared.
        buttonView.setCompoundDrawablesRelativeWithIntrinsicBounds(buttonIconVisible ? buttonIcon : null, null, null, null);
        buttonView.setOnClickListener(buttonListener);
        secondButtonView.setVisibility(!loading && secondButtonVisible ? View.VISIBLE : View.GONE);
        secondButtonView.setText(secondButtonText);
        secondButtonView.setTextColor(accentColor);
        secondButtonView.setOnClickListener(secondButtonListener);
    }
}
