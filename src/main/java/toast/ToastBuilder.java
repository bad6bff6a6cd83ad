/*
 * Gathers what one toast shows through chained setters that each return this. ToastManager.show
 * reads the package-private fields directly, and style and position start as defaults.
 */
package toast;

import android.content.Context;

/**
 * The text, style and position of one toast; ToastManager.show displays it.
 */
public class ToastBuilder {
    final Context context;
    CharSequence text;
    ToastStyle style = new ToastStyle();
    ToastPosition position = new ToastPosition();

    public ToastBuilder(Context context) {
        // Keeping the application context means a held builder does not pin an activity.
        this.context = context.getApplicationContext();
    }

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
