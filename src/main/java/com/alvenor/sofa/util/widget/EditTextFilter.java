package com.alvenor.sofa.util.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Room-name input filter: at most 8 bytes in GB18030 (4 Chinese or 8 Latin characters), the size
 * of the name field in the QR code and in the devices' save frame.
 */
public class EditTextFilter {
    public static final int MAX_BYTES = 8;
    private static final Charset GB18030 = Charset.forName("GB18030");

    public InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Counts the bytes that survive the edit: the text before dstart and after dend. The
            // range between them is being replaced.
            int kept = byteLength(dest.subSequence(0, dstart)) + byteLength(dest.subSequence(dend, dest.length()));
            int remaining = MAX_BYTES - kept;
            int i = start;
            while (i < end) {
                // Steps one code point at a time so a surrogate pair is never split. The min()
                // clamps a pair that would run past end.
                int cp = Character.codePointAt(source, i);
                int n = Character.charCount(cp);
                int bytes = byteLength(source.subSequence(i, Math.min(i + n, end)));
                if (bytes > remaining) {
                    break;
                }
                remaining -= bytes;
                i += n;
            }
            if (i == end) {
                // everything fits: keep the input as it is
                return null;
            }
            // Keeps the longest prefix that fits, and an empty prefix drops the input. Example:
            // "abcdef" (6 bytes) plus typed "中文" (2 bytes each) leaves room for 2, so only "中" is
            // kept.
            return source.subSequence(start, i);
        }
    };

    private static int byteLength(CharSequence text) {
        return text.toString().getBytes(GB18030).length;
    }
}
