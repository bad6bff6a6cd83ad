package data;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Reads a song's bit rate, sample rate, channel count and bits per sample from its file and
 * stores them with the song.
 */
public class AudioInfoLoader {
    private static final AudioInfoLoader INSTANCE = new AudioInfoLoader();

    public static AudioInfoLoader getInstance() {
        return INSTANCE;
    }

    /**
     * {bit rate, sample rate, channels, bits per sample}; a value the file does not tell is 0.
     * All four are 0 when the file cannot be read.
     */
    public int[] loadAudioInfo(Music music) {
        int[] info = new int[4];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                info[0] = getInt(format, MediaFormat.KEY_BIT_RATE);
                info[1] = getInt(format, MediaFormat.KEY_SAMPLE_RATE);
                info[2] = getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
                info[3] = bitsOf(getInt(format, MediaFormat.KEY_PCM_ENCODING), mime);
                if (info[0] == 0 && music.getDuration() > 0) {
                    info[0] = (int) (music.getSize() * 8000L / music.getDuration());
                }
                break;
            }
        } catch (Exception e) {
            // unreadable file: the zeros stand
        } finally {
            extractor.release();
        }
        return info;
    }

    private static int getInt(MediaFormat format, String key) {
        return format.containsKey(key) ? format.getInteger(key) : 0;
    }

    /** Bits per sample of raw PCM tracks; compressed tracks give 16, what decoders put out. */
    private static int bitsOf(int encoding, String mime) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 32;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 24;
            default:
                return MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime) && encoding == 0 ? 0 : 16;
        }
    }

    /**
     * Reads and stores the details of the library's songs: after a quick scan only of those not
     * read yet, after a full scan of all of them.
     */
    public void load(boolean quickScan) {
        MusicDataManager manager = MusicDataManager.getInstance();
        List<Music> musics = manager.getMusicList(-1);
        for (Music music : musics) {
            if (quickScan && music.getBitRate() != -1 && music.getSampleRate() != -1) {
                continue;
            }
            int[] info = loadAudioInfo(music);
            music.setBitRate(info[0]);
            music.setSampleRate(info[1]);
            music.setChannels(info[2]);
            music.setBitsPerSample(info[3]);
            manager.updateMusic(music, 0);
        }
    }
}
