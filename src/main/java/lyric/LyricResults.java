/*
 * Builds LrcState results for the lyric loaders. A status-only result wraps an empty source with
 * no lines. Text, file and byte inputs are each wrapped in their own source type and run through a
 * fresh LrcParser, whose status and lines are copied into the result. readHighlightedText re-reads
 * a result's source for display.
 */
package lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tuple.ValuePair;

import app.lyric.parse.LrcParser;
import app.lyric.parse.LyricResult;

import util.ActivityStackManager;
import util.DebugConfig;
import util.FileUtil;
import common.IoUtils;
import util.NetworkUtil;

public abstract class LyricResults {
    public static LrcState createStatusResult(int status) {
        // Carries only a status code, with an empty source and no lines.
        LrcState result = new LrcState(new source.EmptyLyricSource());
        result.setResult(status, null);
        return result;
    }

    /**
     * 以CharSequence形式读取结果，用于显示内容
     */
    public static CharSequence readHighlightedText(LrcState result, int color) {
        BufferedReader reader = null;
        try {
            reader = result.getSource().openReader();
            StringBuilder builder = new StringBuilder();
            String line;
            String end = " ...";
            int maxLen = 512;
            while ((line = reader.readLine()) != null) {
                // Lines longer than 512 characters are cut to 512 and end with " ...", and each
                // kept line is followed by a newline.
                if (line.length() > maxLen) {
                    line = line.substring(0, maxLen) + end;
                }
                builder.append(line).append("\n");
            }
            String text = builder.toString();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            // Colours time tags with one to three minute digits, two second digits and an optional
            // one-to-three-digit fraction, so "[01:23.45]" and "[123:05]" match but "[1:2]" does
            // not.
            Pattern pattern = Pattern.compile("\\[\\d{1,3}:\\d{2}(\\.\\d{1,3})?]");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end2 = matcher.end();
                stringBuilder.setSpan(new ForegroundColorSpan(color), start, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return stringBuilder;
        } catch (IOException e) {
            DebugConfig.log("IOUtil", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Reached only after an IOException, which is logged.
        return null;
    }

    public static LrcState loadLyricFromSource(ValuePair data) {
        LrcState result;
        // Empty or null text gives status 2 without a network connection and status 3 with one;
        // otherwise the text is parsed.
        if (TextUtils.isEmpty((CharSequence) data.second)) {
            if (!NetworkUtil.isConnected(ActivityStackManager.getInstance().getContext())) {
                result = createStatusResult(2);
            } else {
                result = createStatusResult(3);
            }
        } else {
            result = new LrcState(new source.TextLyricSource((String) data.second));
            LyricResult parsed = new LrcParser().parse(result.getSource());
            result.setResult(parsed.getStatus(), parsed.getLines());
        }
        return result;
    }


    // 如果找不到路径下的歌词文件，返回空结果

    public static LrcState loadLyricFromFile(String path) {
        if (!FileUtil.exists(path)) {
            // A missing file gives status 3 without any parsing.
            return createStatusResult(3);
        }
        LrcState result = new LrcState(new source.FileLyricSource(path));
        LyricResult parsed = new LrcParser().parse(result.getSource());
        result.setResult(parsed.getStatus(), parsed.getLines());
        return result;
    }

    public static LrcState loadLyricFromBytes(byte[] bytes, String path) {
        LrcState result = new LrcState(new source.BytesLyricSource(bytes, path));
        LyricResult parsed = new LrcParser().parse(result.getSource());
        result.setResult(parsed.getStatus(), parsed.getLines());
        return result;
    }
}
