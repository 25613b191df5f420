package AndroidBridge.externaldatacollector.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Matches runs of two or more whitespace characters.
     */
    private static final String ONE_SPACE_PATTERN = "\\s{2,}";

    /**
     * Only collapses whitespace runs to one space and trims. For example, "  a \t b " becomes "a
     * b".
     */
    public static String removeSpecialCharacters(String line) {
        String res = line.replaceAll(ONE_SPACE_PATTERN, " ");
        return res.trim();
    }

    public static boolean containsLetters(String s) {
        // Null or empty input returns false.
        if (!TextUtils.isEmpty(s)) {
            int length = s.length();

            for (int i = 0; i < length; i++) {
                char current = s.charAt(i);
                boolean isLetter = Character.isLetter(current);

                if (isLetter)
                    return true;
            }
        }
        return false;
    }
}
