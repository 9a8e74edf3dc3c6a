/*
 * Checks contact text by matching a whole-string pattern; null is never valid.
 */
package com.ixvizo.questionfeedback.utils;

import java.util.regex.Pattern;

/*
 *Describe:联系方式的格式
 */
public class ValidatorUtils {

    // name@domain.tld: no spaces, one "@", a dot in the domain, a top-level part of 2+ letters.
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // A phone number of 7 to 15 digits (international form), an optional leading "+", digits
    // grouped by single spaces or dashes.
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d([ -]?\\d){6,14}$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * For example, "123-4567" (7 digits) and "+12 345 678 901" pass, while "12--34567" and any
     * text under 7 digits fail.
     */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
