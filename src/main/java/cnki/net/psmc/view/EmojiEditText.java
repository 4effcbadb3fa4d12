/*
 * Removes emoji from anything typed or pasted. The filter walks the incoming range one code point
 * at a time and keeps the rest. It returns the shortened text only when something was removed, and
 * otherwise leaves the edit untouched.
 */
package cnki.net.psmc.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji (characters outside the basic plane and the common symbol blocks).
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * setFilters replaces the whole filter array, so any filter that XML attributes installed
     * earlier, such as a maxLength limit, no longer applies after init().
     */
    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; ) {
                    // Stepping by charCount keeps a surrogate pair together, so a supplementary
                    // character is judged and copied or dropped as one unit (len 2), never split
                    // in half.
                    int cp = Character.codePointAt(source, i);
                    int len = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        dropped = true;
                    } else {
                        kept.append(source, i, i + len);
                    }
                    i += len;
                }
                // null keeps the input as it is.
                return dropped ? kept.toString() : null;
            }
        }});
    }

    private static boolean isEmoji(int cp) {
        // Any code point above 0xFFFF, meaning any surrogate pair, counts as emoji, along with the
        // listed symbol ranges, the variation selectors and the zero-width joiner.
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D;
    }
}
