package toast;

/**
 * Look of a toast made by ToastManager: its background colour and the padding around the text.
 */
public class ToastStyle {
    int backgroundColor = 0xff262626;
    int horizontalPadding;
    int verticalPadding;

    public ToastStyle setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ToastStyle setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        return this;
    }

    public ToastStyle setVerticalPadding(int padding) {
        verticalPadding = padding;
        return this;
    }
}
