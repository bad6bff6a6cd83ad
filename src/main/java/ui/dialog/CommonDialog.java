/*
 * Shows a confirm/cancel dialog whose text, extra checkbox and confirm behaviour all come from a
 * MusicAction. The MusicAction is chosen from an integer mode and optional ActionData. The
 * factories put only the mode in the arguments, while ActionData travels through TempStore under
 * one shared key. onCreateView takes that data out and hands it to MusicAction.create, and the
 * presenter then fills the views through the public setters. OK forwards to presenter.onConfirm,
 * and each view teardown calls presenter.onDialogCancel; onSaveInstanceState and onStart move the
 * data so a recreated dialog finds it.
 */
package ui.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.dialog.menu.ThemeDialogFragment;
import music.dialog.action.ActionData;
import music.dialog.action.MusicAction;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.TempStore;

public class CommonDialog extends ThemeDialogFragment implements View.OnClickListener {
    private MusicAction presenter;
    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private View extraLayout;
    private AppCompatImageView extraSelectView;
    private TextView okButton;
    private int mode;
    private ActionData dialogData;

    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Because the key is shared, the data is picked up by whichever CommonDialog next runs
     * onCreateView. With null data nothing is stored, so that dialog gets whatever the key already
     * holds, or null.
     */
    public static CommonDialog newInstanceWithData(int mode, ActionData dialogData) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (dialogData != null) {
            TempStore.put("BaseDialogBinding_DATA", dialogData);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The setters write straight into views looked up in onCreateView, so they only work from then
     * on, as when called from presenter.setupDialog; before that the fields are null.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        setMessage(this.activity.getString(resId));
    }

    public void setOkButtonText(int resId) {
        setOkButtonText(this.activity.getString(resId));
    }

    public void setOkButtonText(String str) {
        this.okButton.setText(str);
    }

    public void setExtraVisible(boolean isShow) {
        extraLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int stringRes) {
        setTitle(this.activity.getString(stringRes));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object mark, View view) {
        // The message view turns highlight-coloured in modes 1 and 3 and uses the secondary colour
        // otherwise; other TextViews and any ImageViews with this mark use the secondary colour.
        // Both marks return true even when the view type matches no branch, so the base class
        // never sees them.
        if ("dialogMessage".equals(mark)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(view.getId() == R.id.dialog_message && (mode == 1 || mode == 3) ? themeSkin.getHighlightTextColor() : themeSkin.getSecondaryTextColor());
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeSkin.getSecondaryTextColor()));
            return true;
        } else if ("dialogSelectBox".equals(mark)) {
            if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createSelectedColorList(themeSkin.getSecondaryTextColor(), themeSkin.getThemeColor()));
            return true;
        }
        return super.applyTheme(themeSkin, mark, view);
    }

    @Override
    public boolean isHostReady() {
        return this.activity.isReady();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            presenter.onConfirm(this);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_commen_extra_layout) {
            extraSelectView.setSelected(!extraSelectView.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        extraSelectView = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; a presenter that needs it calls setExtraVisible(true)
        // during setupDialog.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("mode");
            dialogData = (ActionData) TempStore.get("BaseDialogBinding_DATA", true);
            // Without arguments, mode stays 0 and presenter stays null. A null presenter, whether
            // from that or from MusicAction.create, closes the dialog at once.
            presenter = MusicAction.create(mode, dialogData);
        }
        if (presenter != null) {
            presenter.setupDialog(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This runs on every view teardown, including after a confirm and on recreation, not only
        // on cancel.
        if (presenter != null) {
            presenter.onDialogCancel(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView took the data out of TempStore, so it is put back here for the instance
        // that will be recreated from this state.
        if (dialogData != null) {
            TempStore.put("BaseDialogBinding_DATA", dialogData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When this same instance comes back, takes back the entry that onSaveInstanceState put
        // for a recreated dialog, so later dialogs without data do not read it.
        if (dialogData != null) {
            Object stored = TempStore.get("BaseDialogBinding_DATA", true);
            // Data left by another dialog is put back; only this dialog's own entry stays out.
            if (stored != null && stored != dialogData) {
                TempStore.put("BaseDialogBinding_DATA", stored);
            }
        }
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public AppCompatImageView getExtraSelectView() {
        return extraSelectView;
    }
}
