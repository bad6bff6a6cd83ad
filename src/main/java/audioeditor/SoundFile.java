/*
 * create() checks the extension and the file, then readWav() walks the RIFF chunks to find the
 * format and the data. It reads the data once to fill frameGains. The fields set there (rate,
 * channels, sample width, data offset and length, frame size) drive the time and frame
 * conversions. They also drive writeClip, which copies the raw bytes of a frame range behind a new
 * header. Each read opens the file again, and nothing stays open between calls.
 */
package audioeditor;

import com.prisario.music.entity.Music;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import cliptarget.AudioTarget;
import util.FileUtil;

/**
 * A decoded track cut into frames of 10 ms, each with a level for the waveform. Reads PCM WAV
 * files (8, 16, 24 or 32 bit) and writes a clip of whole frames as a WAV file of the same format.
 */
public class SoundFile {
    private static final String[] SUPPORTED = {"wav"};

    private final File file;
    private final String format;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    private long dataOffset;
    private long dataLength;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameGains;

    private SoundFile(File file, String format) {
        this.file = file;
        this.format = format;
    }

    public static boolean isSupported(String extension) {
        if (extension == null) {
            return false;
        }
        // A leading dot is dropped and case is ignored, so ".WAV" counts as supported.
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        for (String item : SUPPORTED) {
            if (item.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Decodes the music's file; null when the file cannot be read or is not supported. */
    public static SoundFile create(Music music) {
        if (music == null || music.getPath() == null) {
            return null;
        }
        String extension = FileUtil.getExtension(music.getPath(), false);
        File file = new File(music.getPath());
        if (!isSupported(extension) || !file.isFile()) {
            return null;
        }
        // The format is stored lower case; getInfo upper-cases it again.
        SoundFile soundFile = new SoundFile(file, extension.toLowerCase(Locale.ROOT));
        try {
            return soundFile.readWav() ? soundFile : null;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean readWav() throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            // The first 12 bytes must be a RIFF header naming a WAVE file.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return false;
            }
            boolean hasFormat = false;
            byte[] chunk = new byte[8];
            // Walks 8-byte chunk headers, an id and a little-endian size, until the data chunk is
            // found or the file ends.
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // Masked so the size reads as unsigned 32 bits.
                long size = readInt(chunk, 4) & 0xffffffffL;
                long start = in.getFilePointer();
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    int audioFormat = readShort(fmt, 0);
                    channels = readShort(fmt, 2);
                    sampleRate = readInt(fmt, 4);
                    bitsPerSample = readShort(fmt, 14);
                    // 1 is integer PCM; 0xFFFE (extensible) is accepted as PCM too
                    if ((audioFormat != 1 && audioFormat != 0xFFFE) || channels <= 0 || sampleRate <= 0
                            || bitsPerSample % 8 != 0 || bitsPerSample == 0 || bitsPerSample > 32) {
                        return false;
                    }
                    hasFormat = true;
                } else if ("data".equals(id)) {
                    dataOffset = start;
                    // Clamped to what the file holds, in case the header claims more.
                    dataLength = Math.min(size, in.length() - start);
                    break;
                }
                // Skips to the next chunk; an odd size is followed by one pad byte.
                in.seek(start + size + (size & 1));
            }
            // A data offset of 0 means no data chunk was found, since data cannot start inside the
            // 12-byte header.
            if (!hasFormat || dataOffset == 0) {
                return false;
            }
            // One frame is 10 ms of samples, so 44100 Hz gives 441 samples per frame.
            samplesPerFrame = Math.max(1, sampleRate / 100);
            int blockAlign = getBlockAlign();
            long totalSamples = dataLength / blockAlign;
            // Rounds up to keep a partial last frame; 1000 samples at 441 per frame give 3 frames.
            numFrames = (int) ((totalSamples + samplesPerFrame - 1) / samplesPerFrame);
            frameGains = new int[numFrames];
            in.seek(dataOffset);
            byte[] buffer = new byte[samplesPerFrame * blockAlign];
            int bytes = bitsPerSample / 8;
            long remaining = dataLength;
            for (int frame = 0; frame < numFrames; frame++) {
                // The last frame may read fewer bytes than the buffer holds.
                int count = (int) Math.min(buffer.length, remaining);
                in.readFully(buffer, 0, count);
                remaining -= count;
                // The level of a frame is its loudest sample over all channels
                int max = 0;
                for (int pos = 0; pos + bytes <= count; pos += bytes) {
                    int value = Math.abs(readSample(buffer, pos, bytes));
                    if (value > max) {
                        max = value;
                    }
                }
                frameGains[frame] = max;
            }
            return numFrames > 0;
        }
    }

    /** A sample as a signed 16-bit value, whatever its width in the file. */
    private static int readSample(byte[] b, int pos, int bytes) {
        switch (bytes) {
            case 1:
                // Unsigned 8-bit samples centre on 128: byte 0 becomes -32768 and byte 255 becomes
                // 32512.
                return ((b[pos] & 0xff) - 128) << 8;
            case 2:
                return (short) ((b[pos] & 0xff) | (b[pos + 1] << 8));
            // Wider samples keep only their two most significant bytes, and the upper one carries
            // the sign.
            case 3:
                return ((b[pos + 1] & 0xff) | (b[pos + 2] << 8));
            default:
                return ((b[pos + 2] & 0xff) | (b[pos + 3] << 8));
        }
    }

    private static int readShort(byte[] b, int pos) {
        return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
    }

    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16) | ((b[pos + 3] & 0xff) << 24);
    }

    private int getBlockAlign() {
        return channels * bitsPerSample / 8;
    }

    public String getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** Levels of each frame, 0..32768. */
    public int[] getFrameGains() {
        return frameGains;
    }

    /** Track length in milliseconds. */
    public int getDuration() {
        // Whole samples times 1000 over the rate: 176400 bytes of 16-bit stereo at 44100 Hz are
        // 44100 samples, so 1000 ms.
        return (int) (dataLength / getBlockAlign() * 1000L / sampleRate);
    }

    /** Milliseconds at the start of a frame. */
    public int frameToMillis(int frame) {
        return (int) ((long) frame * samplesPerFrame * 1000L / sampleRate);
    }

    /** The frame holding a time in milliseconds, rounded to the nearest frame. */
    public int millisToFrame(int millis) {
        // Adds half a frame before dividing so the result rounds; 105 ms at 44100 Hz is 10.5
        // frames and becomes 11.
        return (int) (((long) millis * sampleRate + samplesPerFrame * 500L) / (samplesPerFrame * 1000L));
    }

    /** For example "WAV, 44100 Hz, 2 channels, 16 bit". */
    public String getInfo() {
        return String.format(Locale.US, "%s, %d Hz, %d channels, %d bit",
                format.toUpperCase(Locale.ROOT), sampleRate, channels, bitsPerSample);
    }

    /**
     * Writes numFrames frames from startFrame as a WAV file to the target; frames past the end of
     * the track are left out. False when nothing could be written.
     */
    public boolean writeClip(AudioTarget target, int startFrame, int numFrames) {
        int blockAlign = getBlockAlign();
        // Turns frames into a byte offset in the data chunk; the arithmetic is done in long so
        // large offsets fit.
        long start = Math.max(0, (long) startFrame) * samplesPerFrame * blockAlign;
        if (start >= dataLength || numFrames <= 0) {
            // finish is still called, so the target learns that nothing was written.
            return target.finish(false);
        }
        // Clamped so a range past the end writes only the bytes that exist.
        long length = Math.min((long) numFrames * samplesPerFrame * blockAlign, dataLength - start);
        boolean succeed = false;
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new BufferedOutputStream(target.open())) {
            out.write(createHeader(length));
            in.seek(dataOffset + start);
            byte[] buffer = new byte[8192];
            long remaining = length;
            while (remaining > 0) {
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
                remaining -= count;
            }
            // True only when every byte of the range was copied; an early end of file leaves it
            // false.
            succeed = remaining == 0;
        } catch (IOException e) {
            succeed = false;
        }
        // Called after try-with-resources has closed both streams.
        return target.finish(succeed);
    }

    private byte[] createHeader(long dataSize) {
        // A 44-byte header with a 16-byte fmt chunk; the format tag is always 1, so an extensible
        // source is written as plain PCM.
        byte[] h = new byte[44];
        int blockAlign = getBlockAlign();
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own field: 36 header bytes plus the data.
        putInt(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        // Byte rate: 44100 Hz with a 4-byte block gives 176400.
        putInt(h, 28, sampleRate * blockAlign);
        putShort(h, 32, blockAlign);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int pos, String s) {
        for (int i = 0; i < 4; i++) {
            b[pos + i] = (byte) s.charAt(i);
        }
    }

    private static void putShort(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
    }

    /**
     * Little endian: the low 16 bits first, then the high 16 bits.
     */
    private static void putInt(byte[] b, int pos, int v) {
        putShort(b, pos, v);
        putShort(b, pos + 2, v >> 16);
    }
}
