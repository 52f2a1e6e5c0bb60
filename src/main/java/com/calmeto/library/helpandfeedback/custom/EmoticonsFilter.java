package com.calmeto.library.helpandfeedback.custom;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from typed or pasted text (the servers store plain text only).
 */
public class EmoticonsFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; ) {
            // Steps by code point, so both halves of a surrogate pair are kept or dropped
            // together.
            int cp = Character.codePointAt(source, i);
            if (isEmoji(cp)) {
                dropped = true;
            } else {
                kept.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        // null keeps the input exactly as typed, spans included; the rebuilt text is returned only
        // when something was dropped.
        return dropped ? kept : null;
    }

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000                       // pictographs, emoticons, flags
                || (cp >= 0x2600 && cp <= 0x27BF)  // symbols and dingbats
                || cp == 0x200D || cp == 0xFE0F;   // joiner and emoji presentation
    }
}
