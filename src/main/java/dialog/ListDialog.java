/*
 * Builds a list dialog. Its content view is inflated from a layout and filled with an optional
 * title, a ListView of string rows and up to two buttons, all driven by the public fields of a
 * Builder. createView gets the layout id from the builder's layout provider, applies padding, and
 * then calls setupTitle, setupList and setupButtons only when the matching fields are set. When no
 * adapter is supplied, ListAdapter inflates each row and caches its views in a ViewHolder tag. It
 * styles a row once when the row is inflated and binds text and selection on every getView.
 * setupList writes the adapter it creates back into the shared Builder. showDialog first looks for
 * a dialog in dialogs under builder.getKey(activity) and shows that one if found.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import java.util.List;

import util.ViewUtils;
import media.music.musicplayer.R;
import common.DialogConstants;
import util.ScreenUtils;
import util.DensityUtils;
import util.StateListUtils;

public class ListDialog extends BaseDialog {

    public ListDialog(Context context, Builder builder) {
        super(context, builder);
    }

    /**
     * Holds every setting the dialog reads; createView and the adapter read these fields directly,
     * and setupList may write adapter into it.
     */
    public static class Builder extends BaseBuilder {

        public int titleColor;
        public String title;
        public int titleTextSize;
        public Typeface titleTypeface;

        public ColorStateList iconTint;
        public int accentColor;
        public int itemMinHeight;
        public int itemTextSize;
        public int itemTextColor;

        public Typeface buttonTypeface;
        public float buttonTextSize;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public String positiveButtonText;
        public String negativeButtonText;

        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;

        public boolean singleLine;
        public List items;
        /**
         * -1 means no row is selected; setupList only scrolls when the index is inside the
         * adapter's range, and bindItem compares each position against it.
         */
        public int selectedIndex = -1;
        /**
         * Zero lets setupList pick the height; any other value, including layout constants like
         * WRAP_CONTENT, is applied as-is.
         */
        public int listHeight;
        public int dividerColor;
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemLongClickListener onItemLongClickListener;
        public int iconResId;
        public int iconPosition;
        public BaseAdapter adapter;
        public int itemLayoutResId = DialogConstants.listItemLayout;

        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;

        public Builder() {
            // apply3Padding also decides whether button labels are upper-cased in setupButtons.
            apply3Padding = true;
            applyVerticalPadding = true;
            layoutResId = DialogConstants.listDialogLayout;
        }

        public static Builder create(Context context, List items) {
            return createWithFlag(context, items, false);
        }

        public static Builder createWithFlag(Context context, List items, boolean applyCardPadding) {
            Builder builder = new Builder();
            builder.items = items;
            // Sizes are stored in pixels because every setTextSize call uses COMPLEX_UNIT_PX.
            builder.titleTextSize = DensityUtils.dpToPx(context, 20.0F);
            builder.itemTextSize = DensityUtils.dpToPx(context, 16.0F);
            builder.buttonTextSize = DensityUtils.dpToPx(context, 14.0F);
            builder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            builder.buttonTypeface = Typeface.DEFAULT_BOLD;
            builder.dividerColor = Color.TRANSPARENT;
            builder.itemTextColor = 0xff666666;
            builder.accentColor = 0xff1a9ef1;
            builder.singleLine = true;
            // The pressed colour is a fixed literal with alpha 0x1a over the default accent's RGB,
            // and the button text colours copy accentColor only at this moment, so changing
            // accentColor later leaves the buttons as they are.
            builder.negativeButtonBackground = StateListUtils.createPressedDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            builder.negativeButtonTextColor = builder.accentColor;
            builder.positiveButtonBackground = StateListUtils.createPressedDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            builder.positiveButtonTextColor = builder.accentColor;
            builder.titleColor = Color.BLACK;
            builder.applyCardPadding(applyCardPadding);
            return builder;
        }

    }

    @Override
    protected View createView(Context context, BaseBuilder baseBuilder) {
        Builder builder = (Builder) baseBuilder;
        int layoutResId = builder.layoutProvider.getLayoutResId(builder);
        // A zero layout id yields an empty LinearLayout with no title, list or buttons.
        if (layoutResId == 0) {
            return new LinearLayout(context);
        }
        View contentView = View.inflate(context, layoutResId, null);
        contentView.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
        // Each section is set up only when its data is present, so the layout's title, list and
        // button bar must already exist, since each setup call makes its view visible.
        if (builder.title != null) {
            setupTitle(contentView, builder);
        }
        if (builder.items != null || builder.adapter != null) {
            setupList(context, contentView, builder);
        }
        if (builder.positiveButtonText != null || builder.negativeButtonText != null) {
            setupButtons(contentView, builder);
        }
        return contentView;
    }

    public void setupTitle(View view, Builder builder) {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTextColor(builder.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
        titleView.setText(builder.title);
        if (builder.titleTypeface != null) {
            titleView.setTypeface(builder.titleTypeface);
        }
    }

    private void setupList(Context context, View view, final Builder builder) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        // A transparent divider colour, which is the factory default, removes dividers entirely;
        // any other colour draws a 1 px line.
        if (builder.dividerColor == Color.TRANSPARENT) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(builder.dividerColor));
            listView.setDividerHeight(1);
        }
        if (builder.adapter == null) {
            // Stored back into the builder, so a later createView with the same builder reuses
            // this adapter instead of building a new one.
            builder.adapter = new ListAdapter(context, builder);
        }
        listView.setAdapter(builder.adapter);
        listView.setOnItemClickListener(builder.onItemClickListener);
        listView.setOnItemLongClickListener(builder.onItemLongClickListener);
        if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.adapter.getCount()) {
            listView.setSelection(builder.selectedIndex);
        }
        int listViewHeight = builder.listHeight;
        if (listViewHeight == 0) {
            // No fixed height: wrap the content unless it exceeds a share of the screen height
            int contentHeight = 0;
            if (builder.adapter.getCount() > 0) {
                // Estimates total height from the first row only, measured with unspecified specs
                // and no parent, so rows of differing heights are assumed equal to row 0.
                View item = builder.adapter.getView(0, null, null);
                item.measure(0, 0);
                contentHeight = item.getMeasuredHeight() * Math.max(1, builder.adapter.getCount());
            }
            // Cap is two thirds of screen height on phones and half on tablets; e.g. a 1920 px
            // phone gives 1280, so eight 120 px rows (960) wrap content while twelve (1440) get a
            // fixed 1280 px and scroll.
            listViewHeight = ScreenUtils.getScreenHeight(getContext()) * 2 / (ScreenUtils.isTablet(getContext()) ? 4 : 3);
            if (contentHeight < listViewHeight) {
                listViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // Assumes the ListView sits in a LinearLayout; another parent type would make this cast
        // fail.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        linearLayoutParams.height = listViewHeight;
        listView.setLayoutParams(linearLayoutParams);

        listView.setVisibility(View.VISIBLE);
    }

    private void setupButtons(View view, final Builder builder) {
        View v = view.findViewById(R.id.buttonBar);

        // Once a listener is set, the click no longer dismisses the dialog by default; the
        // listener must dismiss it if that is wanted.
        final ListDialog dialog = this;
        if (builder.negativeButtonText != null) {
            final TextView button = (TextView) v.findViewById(R.id.negativeButton);
            button.setTextColor(builder.negativeButtonTextColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.buttonTextSize);
            button.setText(builder.apply3Padding
                    ? builder.negativeButtonText.toUpperCase()
                    : builder.negativeButtonText);
            if (builder.buttonTypeface != null) {
                button.setTypeface(builder.buttonTypeface);
            }
            ViewUtils.setBackground(button, builder.negativeButtonBackground);

            button.setOnClickListener(v1 -> {

                if (builder.negativeButtonListener != null) {
                    builder.negativeButtonListener.onClick(ListDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dialog.dismiss();
                }
            });

            button.setVisibility(View.VISIBLE);
            // The button bar becomes visible only when at least one button text is set.
            v.setVisibility(View.VISIBLE);
        }

        if (builder.positiveButtonText != null) {
            final TextView button = (TextView) v.findViewById(R.id.positiveButton);
            button.setTextColor(builder.positiveButtonTextColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.buttonTextSize);
            if (builder.buttonTypeface != null) {
                button.setTypeface(builder.buttonTypeface);
            }
            button.setText(builder.apply3Padding
                    ? builder.positiveButtonText.toUpperCase()
                    : builder.positiveButtonText);
            ViewUtils.setBackground(button, builder.positiveButtonBackground);
            button.setOnClickListener(v1 -> {
                if (builder.positiveButtonListener != null) {
                    builder.positiveButtonListener.onClick(ListDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            });

            button.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches row subviews so recycled rows skip findViewById; the single-line flag is applied
     * once, when the holder is built.
     */
    public static class ViewHolder {

        private final Builder builder;
        private final View itemView;
        private final ImageView primaryIcon;
        private final ImageView secondaryIcon;
        private final TextView textView;

        public ViewHolder(View itemView, Builder builder) {
            this.builder = builder;
            this.itemView = itemView;
            primaryIcon = (ImageView) itemView.findViewById(R.id.primaryIcon);
            secondaryIcon = (ImageView) itemView.findViewById(R.id.secondaryIcon);
            textView = (TextView) itemView.findViewById(R.id.itemText);
            textView.setSingleLine(builder.singleLine);
        }

        public View getItemView() {
            return itemView;
        }

        public ImageView getPrimaryIcon() {
            return primaryIcon;
        }

        public ImageView getSecondaryIcon() {
            return secondaryIcon;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    public static class ListAdapter extends BaseAdapter {
        protected final Context context;
        protected Builder builder;
        /**
         * Translucent pressed-state colour for row backgrounds, computed once from the builder's
         * colours.
         */
        protected int overlayColor;

        public ListAdapter(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;

            int c;
            // Takes the first non-transparent colour among accent, positive text, negative text
            // and title, else black, keeping its RGB at alpha 0x1a; with the default accent
            // 0xff1a9ef1 this gives 0x1a1a9ef1, the same as the button press colour.
            if (builder.accentColor != Color.TRANSPARENT) {
                c = builder.accentColor;
            } else if (builder.positiveButtonTextColor != Color.TRANSPARENT) {
                c = builder.positiveButtonTextColor;
            } else if (builder.negativeButtonTextColor != Color.TRANSPARENT) {
                c = builder.negativeButtonTextColor;
            } else if (builder.titleColor != Color.TRANSPARENT) {
                c = builder.titleColor;
            } else {
                c = Color.BLACK;
            }
            overlayColor = Color.argb(0x1a, Color.red(c), Color.green(c), Color.blue(c));
        }

        @Override
        public int getCount() {
            // Null items yield zero rows, so setupList neither selects nor measures anything.
            return builder.items != null ? builder.items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Items must be Strings; any other element type throws ClassCastException here when a
            // row is bound.
            return (String) builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Styling runs only for freshly inflated rows; recycled rows keep their first styling
            // and are only rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(builder.itemLayoutResId, null);
                holder = new ViewHolder(convertView, builder);
                styleItem(holder, overlayColor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindItem(holder, position);
            return convertView;
        }

        protected void styleItem(ViewHolder holder, int pressedColor) {
            if (builder.iconResId != 0) {
                // An iconPosition of 0 uses the primary icon; any other value uses the secondary
                // one.
                ImageView icon = builder.iconPosition == 0 ? holder.getPrimaryIcon() : holder.getSecondaryIcon();
                ColorStateList iconTint = builder.iconTint;
                if (iconTint == null) {
                    // Without an explicit tint, the item text colour at alpha 0x80 and accentColor
                    // are passed to createStateColors to build one.
                    int c = ColorUtils.setAlphaComponent(builder.itemTextColor, 0x80);
                    iconTint = StateListUtils.createStateColors(c, builder.accentColor, c);
                }
                icon.setImageResource(builder.iconResId);
                ImageViewCompat.setImageTintList(icon, iconTint);
                icon.setVisibility(View.VISIBLE);
            }
            if (builder.itemMinHeight > 0) {
                holder.itemView.setMinimumHeight(builder.itemMinHeight);
            }

            // Paired with bindItem, which marks the row at selectedIndex as selected on every
            // bind.
            holder.getTextView().setTextColor(StateListUtils.createSelectableColors(builder.itemTextColor, builder.accentColor));
            holder.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.itemTextSize);
            ViewUtils.setBackground(holder.getItemView(), StateListUtils.createPressedDrawable(Color.TRANSPARENT, pressedColor));
        }

        protected void bindItem(ViewHolder holder, int position) {
            // Both icons are flagged even when hidden, so a row's icon tint follows the same
            // selected state as its text.
            boolean isSelected = position == builder.selectedIndex;
            holder.getPrimaryIcon().setSelected(isSelected);
            holder.getSecondaryIcon().setSelected(isSelected);
            holder.getTextView().setSelected(isSelected);
            holder.getTextView().setText(getItem(position));
        }
    }

    public static void showDialog(Activity activity, Builder builder) {
        // Returns without showing anything when the activity is already finishing.
        if (activity.isFinishing()) {
            return;
        }

        BaseDialog dialog = dialogs.get(builder.getKey(activity));
        // A dialog found under the builder's key is shown as it is, so the builder passed in is
        // used only when a new ListDialog is created.
        if (dialog == null) {
            dialog = new ListDialog(activity, builder);
        }
        dialog.show();
    }
}
