/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.verify;

import java.util.regex.Pattern;

public class UserVerify {

    /**
     * True when the whole input matches regex; false for null input.
     */
    public static boolean VerifyText(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
