/*
 * Shows a menu for one theme skin with a delete action that calls back into ActivityTheme. The
 * skin is handed over through a SkinViewModel held in the activity's ViewModelStore. newInstance
 * stores the skin there, and createContentView reads it back, so it survives dialog recreation
 * while that store lives.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog.menu.BaseDialog;

import app.theme.Theme;

import media.music.musicplayer.R;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {

    private Theme skin;

    /**
     * Both methods have to resolve the same ViewModel class from the same activity store; another
     * call to newInstance replaces the skin that the next createContentView reads.
     */
    public static SkinMenuDialog newInstance(BaseActivity activity, Theme skin) {

        SkinMenuDialog fragment = new SkinMenuDialog();
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        SkinViewModel skinViewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(SkinViewModel.class);
        skinViewModel.setSkin(skin);
        return fragment;
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup items, Bundle savedInstanceState) {

        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(((BMusicActivity) activity).getApplication());
        SkinViewModel skinViewModel = new ViewModelProvider(((BMusicActivity) activity).getViewModelStore(), factory).get(SkinViewModel.class);
        skin = skinViewModel.getSkin();
        View rootView = inflater.inflate(R.layout.dialog_skin_menu, null);
        View rename = rootView.findViewById(R.id.skin_delete);
        rename.setOnClickListener(this);
        return rootView;
    }


    /**
     * Every click closes the dialog; deletion runs only for the delete view and only when a skin
     * was found.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.skin_delete) {
            if (skin != null) {
                ((ActivityTheme) activity).deleteTheme(skin);
            }
        }
    }


    /**
     * Plain holder for the skin shared between newInstance and createContentView.
     */
    public static class SkinViewModel extends ViewModel {
        private Theme skin;

        public Theme getSkin() {
            return skin;
        }

        public void setSkin(Theme skin) {
            this.skin = skin;
        }
    }
}
