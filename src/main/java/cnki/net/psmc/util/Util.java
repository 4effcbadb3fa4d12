/*
 * Text helpers: one checks a name against a fixed pattern, the other colours every
 * case-insensitive occurrence of a search key in a text.
 */
package cnki.net.psmc.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class Util {

    /**
     * 只能是中文、字母、数字，2-6个字
     */
    public static boolean regexMatches(String text) {
        // Each character counts once, so "ab" or two ideographs pass while one character or seven
        // fail; null gives false.
        return text != null && text.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]{2,6}$");
    }

    /**
     * 把 text 中所有的 key（不区分大小写）标成 color
     */
    public static SpannableString matcherSearchText(int color, String text, String key) {
        SpannableString ss = new SpannableString(text);
        // Pattern.quote makes the key literal, so a "." or "(" in a search matches only itself.
        Matcher matcher = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            ss.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
