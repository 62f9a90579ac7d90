/*
 * Declares an empty class with no fields or methods.
 */
package com.calvilor.lmarket;

public class citypojo {
}
