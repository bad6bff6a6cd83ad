/*
 * Guesses a file's character encoding with ICU's CharsetDetector and falls back to "UTF-8" when
 * the file cannot be read or no match is found.
 */
package lyric;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class EncodingDetector {
    private static final CharsetDetector detector = new CharsetDetector();

    public static String detectEncoding(String lyricFile) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(lyricFile))) {
            CharsetMatch charset;
            // The single static detector keeps the text passed to setText, so setText and detect
            // run under one lock.
            synchronized (detector) {
                charset = detector.setText(in).detect();
            }
            if (charset != null) {
                return charset.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }
}
