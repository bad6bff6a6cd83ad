// Stand-in for the device's media scanner: fills the media store stand-in from a folder.
package host.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the device's media scanner: walks a folder and adds each audio file to the media
 * store stand-in with its path, size, dates, duration (WAV header, MP3 frame header) and ID3v2 tags
 * (title, artist, album, track, year, genre); a file without tags is named after itself.
 */
public final class MediaScanner {
    private static final String[] AUDIO_TYPES = {"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "wma"};

    private MediaScanner() {
    }

    /** Adds every audio file under folder; returns how many rows were added. */
    public static int scan(ContentResolver resolver, File folder) {
        int added = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                added += scan(resolver, file);
            } else if (mimeType(file) != null) {
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, describe(resolver, file));
                added++;
            }
        }
        return added;
    }

    static String mimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String type : AUDIO_TYPES) {
            if (type.equals(ext)) {
                return "mp3".equals(ext) ? "audio/mpeg" : "wav".equals(ext) ? "audio/x-wav" : "audio/" + ext;
            }
        }
        return null;
    }

    static ContentValues describe(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        values.put("artist", "<unknown>");
        values.put("album", file.getParentFile().getName());
        values.put("_size", file.length());
        values.put("mime_type", mimeType(file));
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("is_music", 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            int tagSize = readId3(in, values);
            values.put("duration", name.toLowerCase(Locale.ROOT).endsWith(".wav") ? wavDuration(in) : mp3Duration(in, tagSize));
        } catch (IOException e) {
            values.put("duration", 0);
        }
        values.put("album_id", albumId(resolver, values.getAsString("album")));
        return values;
    }

    /** Albums keep one id: an album already in the store keeps its id, a new one takes the next. */
    private static long albumId(ContentResolver resolver, String album) {
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id", "album"},
                null, null, "album_id DESC")) {
            long max = 0;
            while (c != null && c.moveToNext()) {
                if (album.equals(c.getString(1))) {
                    return c.getLong(0);
                }
                max = Math.max(max, c.getLong(0));
            }
            return max + 1;
        }
    }

    /** Reads the ID3v2 text frames the store keeps; returns the tag's length (0 when absent). */
    private static int readId3(RandomAccessFile in, ContentValues values) throws IOException {
        byte[] head = new byte[10];
        in.seek(0);
        if (in.read(head) < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3') {
            return 0;
        }
        int version = head[3];
        int size = syncSafe(head, 6) + 10;
        int pos = 10;
        while (pos + 10 < size) {
            in.seek(pos);
            byte[] frame = new byte[10];
            in.readFully(frame);
            String id = new String(frame, 0, 4, StandardCharsets.ISO_8859_1);
            int len = version >= 4 ? syncSafe(frame, 4) : ((frame[4] & 0xff) << 24 | (frame[5] & 0xff) << 16 | (frame[6] & 0xff) << 8 | (frame[7] & 0xff));
            if (id.charAt(0) == 0 || len <= 0) {
                break;
            }
            String key = "TIT2".equals(id) ? "title" : "TPE1".equals(id) ? "artist" : "TALB".equals(id) ? "album"
                    : "TRCK".equals(id) ? "track" : "TYER".equals(id) || "TDRC".equals(id) ? "year" : "TCON".equals(id) ? "genre" : null;
            if (key != null && len > 1) {
                byte[] data = new byte[len];
                in.readFully(data);
                String text = decode(data).trim();
                if ("track".equals(key) || "year".equals(key)) {
                    String digits = text.replaceAll("[^0-9].*$", "");
                    if (!digits.isEmpty()) {
                        values.put(key, Integer.parseInt(digits));
                    }
                } else if (!text.isEmpty()) {
                    values.put(key, text);
                }
            }
            pos += 10 + len;
        }
        return size;
    }

    private static String decode(byte[] data) {
        switch (data[0]) {
            case 1:
                return new String(data, 1, data.length - 1, StandardCharsets.UTF_16).replace("\u0000", "");
            case 2:
                return new String(data, 1, data.length - 1, StandardCharsets.UTF_16BE).replace("\u0000", "");
            case 3:
                return new String(data, 1, data.length - 1, StandardCharsets.UTF_8).replace("\u0000", "");
            default:
                return new String(data, 1, data.length - 1, StandardCharsets.ISO_8859_1).replace("\u0000", "");
        }
    }

    private static int syncSafe(byte[] b, int off) {
        return (b[off] & 0x7f) << 21 | (b[off + 1] & 0x7f) << 14 | (b[off + 2] & 0x7f) << 7 | (b[off + 3] & 0x7f);
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Milliseconds of a RIFF/WAVE file: the data chunk's length over the format's byte rate. */
    private static int wavDuration(RandomAccessFile in) throws IOException {
        in.seek(12);
        int byteRate = 0;
        byte[] chunk = new byte[8];
        while (in.read(chunk) == 8) {
            String id = new String(chunk, 0, 4, StandardCharsets.ISO_8859_1);
            int len = le(chunk, 4);
            if ("fmt ".equals(id)) {
                byte[] fmt = new byte[len];
                in.readFully(fmt);
                byteRate = le(fmt, 8);
            } else if ("data".equals(id)) {
                return byteRate == 0 ? 0 : (int) (len * 1000L / byteRate);
            } else {
                in.seek(in.getFilePointer() + len + (len & 1));
            }
        }
        return 0;
    }

    private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    /** Milliseconds of a constant-bit-rate MPEG-1 Layer III stream, from its first frame header. */
    private static int mp3Duration(RandomAccessFile in, int start) throws IOException {
        in.seek(start);
        int prev = 0;
        for (long i = start; i < Math.min(in.length(), start + 65536L); i++) {
            int b = in.read();
            if (prev == 0xff && (b & 0xfe) == 0xfa) {
                int kbps = MP3_KBPS[(in.read() >> 4) & 0x0f];
                return kbps == 0 ? 0 : (int) ((in.length() - i + 1) * 8L / kbps);
            }
            prev = b;
        }
        return 0;
    }
}
