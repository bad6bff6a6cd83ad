package cliptarget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.ActivityStackManager;

/**
 * Android 11+ target: the clip is created through MediaStore (pending until written) in the
 * folder of the clip's path, relative to the external storage root. When MediaStore cannot
 * create the entry (no provider, or the path is outside shared storage), the file is written
 * directly and handed to the media scanner.
 */
public class ScopedStorageTarget extends AudioTarget {
    private final String format;
    private Uri uri;

    public ScopedStorageTarget(Music music, String format) {
        super(music);
        this.format = format;
    }

    @Override
    public OutputStream open() throws IOException {
        File file = new File(music.getPath());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String parent = file.getParent() + "/";
        ContentResolver resolver = getContext().getContentResolver();
        if (parent.startsWith(root)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent.substring(root.length()));
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            try {
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                uri = null;
            }
            if (uri != null) {
                OutputStream out = resolver.openOutputStream(uri);
                if (out != null) {
                    return out;
                }
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        return new FileAudioTarget(music).open();
    }

    @Override
    public boolean finish(boolean success) {
        if (uri == null) {
            boolean result = super.finish(success);
            if (result) {
                MediaScannerConnection.scanFile(getContext(), new String[]{music.getPath()}, new String[]{getMimeType()}, null);
            }
            return result;
        }
        ContentResolver resolver = getContext().getContentResolver();
        if (!success) {
            resolver.delete(uri, null, null);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        // The library keeps a song under its media store id (the ringtone is set by it).
        music.setId((int) ContentUris.parseId(uri));
        return super.finish(true);
    }

    private String getMimeType() {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(format);
        return mime != null ? mime : "audio/" + format;
    }

    private static Context getContext() {
        return ActivityStackManager.getInstance().getContext();
    }
}
