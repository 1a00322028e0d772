/*
 * Decides whether text counts as blank: null, empty, the literal "null" or only whitespace.
 */
package com.norvitix.util;

public class StringUtil {

    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        int strLen = str.length();
        // equals("null") matches only when str is a String. A StringBuilder holding "null" is not
        // blank.
        if (strLen == 0 || str.equals("null")) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

}
