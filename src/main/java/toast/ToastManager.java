package toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a styled toast. It may be called from any thread; the toast is made on the main thread.
 */
public class ToastManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(ToastBuilder builder) {
        handler.post(() -> {
            TextView text = new TextView(builder.context);
            text.setText(builder.text);
            text.setTextColor(Color.WHITE);
            text.setPadding(builder.style.horizontalPadding, builder.style.verticalPadding,
                    builder.style.horizontalPadding, builder.style.verticalPadding);
            GradientDrawable background = new GradientDrawable();
            // A radius far above the height rounds both ends fully.
            background.setCornerRadius(1000f);
            background.setColor(builder.style.backgroundColor);
            text.setBackground(background);
            Toast toast = new Toast(builder.context);
            toast.setView(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(builder.position.gravity, 0, builder.position.yOffset);
            toast.show();
        });
    }
}
