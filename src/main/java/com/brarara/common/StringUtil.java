package com.brarara.common;

import java.util.regex.Pattern;

/**
 * Input checks for the account screens.
 */
public class StringUtil {

    /**
     * A mainland China mobile number: 11 digits, starting 13 to 19.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?");

    /**
     * Anything that is not a letter or digit, such as punctuation, spaces or symbols.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^a-zA-Z0-9]");

    public static boolean isPhone(String mobile) {
        return PHONE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * True when the text holds at least one character that is not a letter or a digit, e.g.
     * "abc_123" or "abc 123"; "abc123" gives false.
     */
    public static boolean isContainSpecialChar(String str) {
        return SPECIAL_CHAR.matcher(str).find();
    }
}
