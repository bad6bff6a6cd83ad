/*
 * Reads plain text from the system clipboard and, once startWatching has registered this object
 * with the clipboard service, passes each new non-empty first-item text to the listener given to
 * setListener; stopWatching unregisters it.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

/**
 * 监听剪切板内容
 */

public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {
    private final ClipboardManager clipboardManager;
    private ClipListener listener;

    public ClipboardWatcher(BaseActivity activity) {
        clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
    }

    /**
     * Returns the text of the first clip item, or null when there is no clipboard service, no
     * clip, no items, no text or only empty text, so callers need to check for null only.
     */
    public String getClipText() {
        if (clipboardManager == null) return null;
        if (!clipboardManager.hasPrimaryClip()) return null;
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) return null;
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) return null;
        String string = text.toString();
        if (TextUtils.isEmpty(string)) string = null;
        return string;
    }

    public void startWatching() {
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void stopWatching() {
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only non-null text reaches the listener, so a clip whose first item has no text is
        // dropped.
        String str = getClipText();
        if (str != null) {
            if (listener != null) listener.onClipText(str);
        }
    }

    public interface ClipListener {
        void onClipText(String str);
    }
}
