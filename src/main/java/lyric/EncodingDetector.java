package lyric;

import java.net.URL;
import java.nio.charset.Charset;

import o9.f_2;

public abstract class EncodingDetector {
    /**
     * One shared detector, set up once in the static block.
     */
    private static final o9.c_2 detector = o9.c_2.c();
    static {
        detector.b(o9.g_2.b());
        detector.b(o9.e_2.c());
        detector.b(new f_2(false));
        detector.b(o9.a_2.b());
    }

    /**
     * The path becomes a file URL, and errors or no detected charset give "UTF-8".
     */
    public static String detectEncoding(String lyricFile) {
        try {
            URL url = new URL("file://" + lyricFile);
            Charset charset = detector.q(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UTF-8";
    }
}
