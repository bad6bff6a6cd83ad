/*
 * Shows feedback image attachments and appends an add tile while fewer than five images are
 * present. setItems copies the given URIs into the adapter's own list and adds the shared
 * placeholder. AttachmentHolder shows the add button for the placeholder, and for any other URI it
 * shows the image loaded with Glide plus a remove button. Clicks on both buttons go to the
 * holder's click handling inherited from ItemHolder.
 */
package ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import image.ActivityUtil;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.DensityUtils;
import util.DrawableUtils;

import media.music.musicplayer.R;

public class FeedbackAttachmentAdapter extends ItemListAdapter {

    public static class AttachmentHolder extends ItemHolder {

        private final ImageView imageView;
        private final View removeButton;
        private final View addButton;

        public AttachmentHolder(ItemListAdapter adapter, @NonNull View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.item_image);
            removeButton = itemView.findViewById(R.id.item_remove);
            addButton = itemView.findViewById(R.id.item_add);
            // Row taps are disabled; only the remove and add buttons respond.
            itemView.setOnClickListener(null);
            removeButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
            int radius = DensityUtils.dp2px(itemView.getContext(), 6);
            ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();
            // The selector colors and the 6 dp radius are chosen once, from the skin that is
            // current when the holder is created.
            addButton.setBackground(DrawableUtils.createSelector(
                    skin.isLight() ? 0x0D000000 : 0x1AFFFFFF,
                    skin.isLight() ? 0x26000000 : 0x33FFFFFF,
                    radius));
        }

        @Override
        public void bindItem(Object item) {
            bindUri((Uri) item);
        }

        public void bindUri(Uri uri) {
            // This is an identity check against the shared placeholder instance.
            if (uri == addPlaceholder) {
                imageView.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                Context context = imageView.getContext();
                // Glide rejects loads for a destroyed activity, so the image load is skipped then,
                // while the views are still switched over.
                if (!ActivityUtil.isDestroyed(context)) {
                    Glide.with(context).load(uri).into(imageView);
                }
                imageView.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void refreshSelected() {
        }
    }

    private final List<Uri> attachments;
    public static final Uri addPlaceholder = Uri.EMPTY;

    public FeedbackAttachmentAdapter(LayoutInflater inflater) {
        super(inflater);
        attachments = new ArrayList<>();
    }

    @Override
    public void setItems(List items) {
        // The adapter reuses its own list, so the caller's list is only read and never held.
        attachments.clear();
        if (items != null) {
            attachments.addAll(items);
        }
        // For example, three URIs give four entries with the add tile last, while five URIs give
        // five entries and no tile.
        if (attachments.size() < 5) {
            attachments.add(addPlaceholder);
        }
        super.setItems(attachments);
    }

    @NonNull
    @Override
    public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentHolder(this, inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }
}
