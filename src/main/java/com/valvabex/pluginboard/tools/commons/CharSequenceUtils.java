/*
 * Tests whether a region of one character sequence equals a region of another, with optional case
 * folding.
 */
package com.valvabex.pluginboard.tools.commons;

public class CharSequenceUtils {

    static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length)    {
        // When both arguments are Strings, the check goes to String.regionMatches.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }
        int index1 = thisStart;
        int index2 = start;
        int tmpLen = length;

        // A length of zero or less skips the loop and returns true.
        while (tmpLen-- > 0) {
            char c1 = cs.charAt(index1++);
            char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            if (!ignoreCase) {
                return false;
            }

            // Characters match if their upper-case forms or their lower-case forms agree. For
            // example, 'a' and 'A' both upper-case to 'A'.
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }

        return true;
    }
    
}
