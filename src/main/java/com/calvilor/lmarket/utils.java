/*
 * Holds one public, mutable static currency code.
 */
package com.calvilor.lmarket;

public class utils {
    public static String currency="INR";
}
