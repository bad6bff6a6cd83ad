package helper;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.prisario.music.entity.Music;

import media.music.musicplayer.R;
import util.ToastUtil;

/**
 * Sets a song as the phone's default ringtone.
 */
public class RingtoneHelper {

    /**
     * The song is given by its media store entry. Without the right to write system settings the
     * screen granting it is opened instead.
     */
    public static void setRingtone(Context context, Music music) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(context, R.string.succeed);
        } catch (SecurityException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException ignored) {
                ToastUtil.show(context, R.string.failed);
            }
        }
    }
}
