/*
 * Splits text into trimmed lines no wider than width in the given font and appends them to lines.
 * Every '\n' ends a line and is consumed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a text into lines that fit a width, at spaces where it can.
 */
public final class TextWrapper {

    public static void wrap(String text, Vector lines, int width, Font font) {
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            int lastSpace = -1;
            // Grows end one character at a time while start..end fits and the last character is
            // not a newline, recording the position just after the last space.
            while (end <= text.length() && text.charAt(end - 1) != '\n' && font.substringWidth(text, start, end - start) <= width) {
                if (text.charAt(end - 1) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // The loop leaves end one past the cut. At the end of the text or at a newline it
            // steps back. Otherwise it breaks after the last space, or else drops the character
            // that did not fit. A single over-wide character is kept, so start always advances.
            if (end > text.length() || text.charAt(end - 1) == '\n') {
                end--;
            } else if (lastSpace > start) {
                end = lastSpace;
            } else if (end - 1 > start) {
                end--;
            }
            lines.addElement(text.substring(start, end).trim());
            start = (end < text.length() && text.charAt(end) == '\n') ? end + 1 : end;
        }
    }
}
