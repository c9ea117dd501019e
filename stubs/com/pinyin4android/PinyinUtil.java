// Stand-in for an outside pinyin library: hands on to pinyin4j (lower case, no tones, "v" for u-umlaut,
// first reading of a character with several).
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its syllable; syllables are separated from each other and from
     * the other characters by one space; other characters are kept as they are, so a run of them
     * stays together: "张三abc" gives "zhang san abc". Null for null.
     */
    public static String toPinyin(Context context, String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean afterSyllable = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = toPinyin(context, c);
            if (syllable != null) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(syllable);
                afterSyllable = true;
            } else {
                if (afterSyllable && c != ' ') {
                    sb.append(' ');
                }
                sb.append(c);
                afterSyllable = false;
            }
        }
        return sb.toString();
    }

    /** The syllable of a Chinese character, or null for any other character. */
    public static String toPinyin(Context context, char c) {
        String[] readings;
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
        if (readings == null || readings.length == 0 || readings[0] == null || readings[0].length() == 0) {
            return null;
        }
        return readings[0];
    }
}
