/*
 * True for null or zero-length; whitespace-only strings count as non-empty.
 */
package com.priredex.ltinternethospital.utils;

public class LangTuoUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
