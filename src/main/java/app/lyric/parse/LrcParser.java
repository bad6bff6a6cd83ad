/*
 * Reads LRC-style lyric text line by line and turns each "[mm:ss]" or "[mm:ss.f]" time tag into a
 * LyricLine that carries the text after the tags. parse opens a reader from a FileSource, hands it
 * to parseReader, closes it afterwards and turns any exception into status 3. parseReader skips
 * metadata lines, keeps the last "[offset:" value, and attaches untimed lines to the previous
 * timed line or to a plain-text block. It then shifts all times by the offset, sorts them, merges
 * equal times and picks a status. parseLines fills a caller-supplied scratch list that it clears
 * on each call.
 */
package app.lyric.parse;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lyric.LyricLoader;

import util.DebugConfig;
import util.EditableUtil;
import common.IoUtils;

import line.LyricLine;

import source.FileSource;

public class LrcParser implements LyricParser {

    /**
     * Linear search for ch from offset up to the smaller of limit and the string length, returning
     * -1 if absent; a limit of -1 (an unmatched ']') makes the loop run zero times.
     */
    private int indexOfChar(char ch, String str, int offset, int limit) {
        limit = Math.min(limit, str.length());
        for (int i = offset; i < limit; i++) {
            if (ch == str.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cheap pre-check: at least 7 characters, an opening '[' and a second character for which
     * LyricLoader.digitValue does not return -1.
     */
    private boolean isTimeTag(String str) {
        return str.length() >= 7 && str.charAt(0) == '[' && LyricLoader.digitValue(str.charAt(1)) != -1;
    }

    /**
     * The tags are searched anywhere in the line, so a line that contains one of them mid-text is
     * also treated as metadata.
     */
    private boolean hasMetaTag(String str) {
        return str.contains("[ti:") || str.contains("[ar:") || str.contains("[al:") || str.contains("[by:");
    }

    private boolean isOffsetTag(String str) {
        return str.startsWith("[offset:");
    }

    /**
     * Reads every consecutive leading bracket tag, e.g. "[00:10][00:20]Chorus" yields two lines at
     * 10000 and 20000 ms, both with text "Chorus". Returns false when no tag produced a time.
     */
    private boolean parseLines(List outputLines, String line) {
        outputLines.clear();
        int offset = 0;
        int limit = line.length();
        try {
            while (offset < limit && '[' == line.charAt(offset)) {
                int endIndex = indexOfChar(']', line, offset, limit);
                int colonIndex = indexOfChar(':', line, offset, endIndex);
                int dotIndex = indexOfChar('.', line, offset, endIndex);
                if (colonIndex != -1) {
                    if (dotIndex == -1) {
                        // Without a fraction, "[01:05]" gives 60000 * 1 + 1000 * 5 = 65000 ms.
                        int min = LyricLoader.parseNumber(line.substring(offset + 1, colonIndex));
                        int sec = LyricLoader.parseNumber(line.substring(colonIndex + 1, endIndex));
                        if (min >= 0 && sec >= 0) {
                            outputLines.add(new LyricLine(60000L * min + 1000L * sec));
                        }
                    } else {
                        String minStr = line.substring(offset + 1, colonIndex);
                        String secStr = line.substring(colonIndex + 1, dotIndex);
                        String milliStr = line.substring(dotIndex + 1, endIndex);
                        int min = LyricLoader.parseNumber(minStr);
                        int sec = LyricLoader.parseNumber(secStr);
                        int milli = LyricLoader.parseNumber(milliStr);
                        if (min >= 0 && sec >= 0 && milli >= 0) {
                            // For "[01:02.5]" this is 62000 ms; the one-digit fraction then adds 5
                            // * 100 = 500, giving 62500. A fraction of four or more digits adds
                            // nothing.
                            long time = min * 60000L + sec * 1000L;
                            // The fraction is read as tenths, hundredths or thousandths by its digit count
                            if (milliStr.length() == 1) {
                                time += milli * 100L;
                            } else if (milliStr.length() == 2) {
                                time += milli * 10L;
                            } else if (milliStr.length() == 3) {
                                time += milli;
                            }
                            outputLines.add(new LyricLine(time));
                        }
                    }
                }
                // Moves past the closing bracket; when ']' was not found endIndex is -1, so the
                // offset still advances by one and the loop stops at the next non-'[' character.
                offset = Math.max(offset + 1, endIndex + 1);
            }

        } catch (Exception e) {
            // Times parsed before the exception are kept and still receive the text below.
            DebugConfig.logException(getClass().getSimpleName(), e);
        }

        if (!outputLines.isEmpty()) {
            // A line made only of tags gets empty text.
            String text = offset < limit ? line.substring(offset) : "";
            for (Object o : outputLines) {
                LyricLine l = (LyricLine) o;
                l.setText(text);
            }
            return true;
        }
        return false;
    }

    /**
     * Index 8 is the length of "[offset:", so "[offset:500]" parses "500"; a missing ']' returns
     * -1.
     */
    private int parseOffset(String line) {
        int end = indexOfChar(']', line, 8, line.length());
        return end >= 0 ? LyricLoader.parseNumber(line.substring(8, end)) : -1;
    }

    @Override
    public LyricResult parse(FileSource fileSource) {
        BufferedReader reader = null;
        try {
            reader = fileSource.openReader();
            return parseReader(reader);
        } catch (Exception e) {
            DebugConfig.logException(getClass().getSimpleName(), e);
            // The reader is still closed by the finally block on this path.
            return new LyricResult(3);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Builds the result from all lines of the reader; only blank lines are skipped before
     * classification.
     */
    public LyricResult parseReader(BufferedReader reader) throws IOException {
        List outputLines = new ArrayList();
        List reuseLines = new ArrayList();
        StringBuilder plainTextBuilder = new StringBuilder();
        int state = 0;
        int offsetTime = 0;
        while (true) {
            final String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (TextUtils.isEmpty(line)) {
            } else {
                String nextLine;
                // Lines over 512 characters are cut to 512 and marked with " ...".
                if (line.length() > 512) {
                    nextLine = line.substring(0, 512) + " ...";
                } else {
                    nextLine = line;
                }

                if (hasMetaTag(nextLine)) {
                } else if (isOffsetTag(nextLine)) {
                    // A later offset tag replaces an earlier one.
                    offsetTime = parseOffset(nextLine);
                } else if (isTimeTag(nextLine) && parseLines(reuseLines, nextLine)) {
                    outputLines.addAll(reuseLines);
                } else {
                    // Untimed text continues the previous timed line, or is plain text before any tag
                    if (!outputLines.isEmpty()) {
                        LyricLine lastLine = (LyricLine) outputLines.get(outputLines.size() - 1);
                        lastLine.setText(lastLine.getText() + "\n" + nextLine);
                    } else {
                        plainTextBuilder.append(nextLine);
                        plainTextBuilder.append("\n");
                    }
                }
            }
        }

        String plainText = plainTextBuilder.toString();
        int status;
        if (outputLines.isEmpty() && TextUtils.isEmpty(plainText)) {
            // Status 4 means neither timed lines nor plain text were found.
            return new LyricResult(4);
        } else {
            long fullTime = 0L;
            // The plain-text block is stored as a line with time -1 so that sorting places it
            // before timed lines that start at zero or later.
            outputLines.add(new LyricLine(-1L, plainText));
            // A positive offset moves lines earlier, e.g. an offset of 500 turns 62500 into 62000.
            if (offsetTime != 0 && offsetTime != -1) {
                for (Object o : outputLines) {
                    LyricLine lyricLine = (LyricLine) o;
                    lyricLine.setTime(lyricLine.getTime() - offsetTime);
                }
            }

            // Collections.sort is stable, so lines with equal times stay in file order and merge
            // in that order below.
            Collections.sort(outputLines, (o1, o2) -> (int) (((LyricLine) o1).getTime() - ((LyricLine) o2).getTime()));
            // reuseLines is now reused as the final, merged result list.
            reuseLines.clear();

            // Lines sharing a time are merged; a lone blank leading line is dropped
            LyricLine prevLine = null;
            for (Object o : outputLines) {
                LyricLine currentLine = (LyricLine) o;
                // fullTime ends up as the largest time in the list.
                if (fullTime < currentLine.getTime()) {
                    fullTime = currentLine.getTime();
                }
                if (prevLine != null && prevLine.getTime() == currentLine.getTime()) {
                    prevLine.setText(prevLine.getText() + "\n" + currentLine.getText());
                } else {
                    // A single kept line with blank text, such as an empty plain-text entry at -1,
                    // is discarded once a line with a different time arrives.
                    if (reuseLines.size() == 1 && EditableUtil.isBlank(((LyricLine) reuseLines.get(0)).getText())) {
                        reuseLines.clear();
                    }
                    prevLine = currentLine;
                    reuseLines.add(currentLine);
                }
            }

            // Status 5 when no line has a positive time, for example when the file holds only
            // plain text.
            if (fullTime <= 0L) {
                status = 5;
            } else {
                status = state;
            }
        }

        return new LyricResult(status, reuseLines);
    }
}
