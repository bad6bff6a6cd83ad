/*
 * Shows the tags and file details of a Music passed in through the arguments, with one button that
 * opens the tag editor and one that closes the dialog. Title, album, path, dates and similar
 * fields are filled in once in onCreateView. Bit rate, sample rate, channels and bits per sample
 * come from the Music when they are already known. Otherwise AudioInfoLoader reads them on a
 * background thread and writes them back into the Music, and showAudioInfo then displays them on
 * the main thread.
 */
package ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import app.dialog.menu.ThemeDialogFragment;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import data.AudioInfoLoader;
import data.BackgroundExecutor;

import util.DateFormatUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.FileUtil;
import util.MainThreadExecutor;
import util.ScreenUtils;

import player.control.MusicUtil;

public class MusicDetailDialog extends ThemeDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; the background loader also writes the audio fields
     * back into this same object.
     */
    private Music music;

    /**
     * 显示音频信息
     */
    private void showAudioInfo(int bitRate, int sampleRate, int channels, int bitsPerSample) {
        // The four audio views are assigned together in onCreateView, so checking one tells
        // whether the view has been built.
        if (sampleView == null) {
            return;
        }
        // Zero or negative values are shown as "unknown" for every field.
        if (sampleRate <= 0) {
            sampleView.setText("unknown");
        } else {
            sampleView.setText(sampleRate + " Hz");
        }
        if (bitRate <= 0) {
            bitView.setText("unknown");
        } else if (bitRate < 1000) {
            bitView.setText(bitRate + " bps");
        } else {
            // Integer division drops the remainder: 128000 shows "128 kbps", 128999 also shows
            // "128 kbps", and 800 takes the branch above and shows "800 bps".
            bitView.setText(bitRate / 1000 + " kbps");
        }
        if (channels <= 0) {
            channelsView.setText("unknown");
        } else {
            channelsView.setText("" + channels);
        }
        if (bitsPerSample <= 0) {
            bitsPerSampleView.setText("unknown");
        } else {
            bitsPerSampleView.setText(bitsPerSample + "");
        }
    }

    public static MusicDetailDialog newInstance(Music music) {
        // A null title leaves whatever title the layout already holds.
        return newInstanceWithTitle(music, null);
    }

    public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
        MusicDetailDialog detailDialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        detailDialog.setArguments(bundle);
        return detailDialog;
    }

    @Override
    protected int getWindowWidth(Configuration configuration) {
        // In portrait the width is 72% of the usable height unless that height is above 1000dp.
        // For example, 2000px at density 3 is about 667dp, so the width is 1440px.
        if (!ScreenUtils.isLandscape(configuration)) {
            int availableHeight = ScreenUtils.getUsableHeight(activity, true);
            if (DensityUtils.pxToDp(activity, availableHeight) > 1000f) {
                return super.getWindowWidth(configuration);
            }
            return (int) (availableHeight * 0.72f);
        }
        return super.getWindowWidth(configuration);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object attr, View view) {
        if ("dialogContentMessage".equals(attr)) {
            // The text colour depends on skin.isDark(); a view that is not a TextView is left
            // unchanged but still counts as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.isDark() ? 0xff303030 : 0xffffffff);
            }
            return true;
        }
        if ("dialogMessage".equals(attr)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.isDark() ? 0x99303030 : 0xccffffff);
            }
            return true;
        }
        if ("buttonEdit".equals(attr)) {
            ((TextView) view).setTextColor(skin.isDark() ? 0xde000000 : 0xffffffff);
            int backColor = skin.isDark() ? 0x0d000000 : 0x0dffffff;
            int rippleColor = skin.isDark() ? 0x26000000 : 0x33ffffff;
            int corner = DensityUtils.dpToPx(activity, 8);
            view.setBackground(DrawableUtils.createRoundRectDrawable(backColor, rippleColor, corner));
            return true;
        }
        if ("buttonCancel".equals(attr)) {
            ((TextView) view).setTextColor(0xffffffff);
            int backColor = skin.getAccentColor();
            int rippleColor = 0x33ffffff;
            int corner = DensityUtils.dpToPx(activity, 8);
            view.setBackground(DrawableUtils.createRoundRectDrawable(backColor, rippleColor, corner));
            return true;
        }
        return super.applyTheme(skin, attr, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            // The dialog closes before the editor opens, so it is not left on screen behind the
            // editor.
            dismiss();
            ActivityEditTags.start(activity, music);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    /**
     * Assigned in onCreateView and read by showAudioInfo, which may run later from the background
     * load.
     */
    private TextView channelsView;
    private TextView bitsPerSampleView;
    private TextView bitView;
    private TextView sampleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        // Only a title passed to newInstanceWithTitle replaces the title from the layout.
        if (title != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_number)).setText(music.getTrackNumber() + "");
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(MusicUtil.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(MusicUtil.formatSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateFormatUtil.format(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.tv_music_detail_year)).setText(music.getYear() == 0 ? "unknown" : "" + music.getYear());
        ((TextView) view.findViewById(R.id.tv_music_detail_modified_date)).setText(DateFormatUtil.format(music.getDateModified(), "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.tv_music_detail_file_name)).setText(FileUtil.getFileName(music.getPath(), true));
        channelsView = view.findViewById(R.id.tv_music_detail_channels);
        bitsPerSampleView = view.findViewById(R.id.tv_music_detail_bits_per_sample);
        bitView = view.findViewById(R.id.tv_music_detail_bit);
        sampleView = view.findViewById(R.id.tv_music_detail_sample);
        // -1 in bit rate or sample rate means the audio info has not been read yet; if either is
        // -1, all four values are loaded again.
        if (music.getBitRate() != -1 && music.getSampleRate() != -1) {
            showAudioInfo(music.getBitRate(), music.getSampleRate(), music.getChannels(), music.getBitsPerSample());
        } else {
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The array is read in the order bit rate, sample rate, channels, bits per
                    // sample.
                    int[] audioInfo = AudioInfoLoader.getInstance().loadAudioInfo(music);
                    // Storing the results on the Music lets the next dialog for the same object
                    // show them without loading again.
                    music.setBitRate(audioInfo[0]);
                    music.setSampleRate(audioInfo[1]);
                    music.setChannels(audioInfo[2]);
                    music.setBitsPerSample(audioInfo[3]);
                    // The TextViews are updated on the main thread, with the values captured from
                    // the loaded array.
                    MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(audioInfo[0], audioInfo[1], audioInfo[2], audioInfo[3]);
                        }
                    });
                }
            });
        }
        NestedScrollView nestedScrollView = view.findViewById(R.id.scroll_view);
        // Posted so the scroll to the top runs after the first layout of the content.
        nestedScrollView.post(() -> nestedScrollView.scrollTo(0, 0));
        return view;
    }
}
