package ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.CustomColorThemeFactory;
import media.music.musicplayer.R;
import theme.ThemeManager;
import ui.adapter.ColorPickerAdapter;

/**
 * The accent colour picker: the factory's palette in a grid. Picking a colour makes it the theme
 * colour of the current skin (saved and applied at once); the trailing cell keeps the current
 * colour when it is not in the palette.
 */
public class AccentColorDialog extends DialogFragment implements ColorPickerAdapter.OnColorSelectedListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        ColorPickerAdapter adapter = new ColorPickerAdapter(getLayoutInflater(), CustomColorThemeFactory.COLORS);
        adapter.setSelectedColor(ThemeManager.getInstance().getCurrentSkin().getThemeColor());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.accent_color)
                .setView(recyclerView)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        ((CustomColorThemeFactory) ThemeManager.getInstance().getFactory()).setThemeColor(color);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCustomColorClick() {
        dismissAllowingStateLoss();
    }
}
