/*
 * A Glide target that sets its ImageView's height before showing a loaded bitmap, so that the
 * bitmap spans the view's width without distortion.
 */
package image;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a preview bitmap at the view's width, with the height following the bitmap's aspect
 * ratio.
 */
public class PreviewImageTarget extends BitmapImageViewTarget {

    public PreviewImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        // Example: a 1080x1920 bitmap in a 540-wide view gets height 540 * 1920 / 1080 = 960. A
        // view that is not laid out yet (width 0) keeps its params.
        if (resource != null && resource.getWidth() > 0) {
            int width = view.getWidth();
            if (width > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = width * resource.getHeight() / resource.getWidth();
                view.setLayoutParams(params);
            }
        }
        super.setResource(resource);
    }
}
