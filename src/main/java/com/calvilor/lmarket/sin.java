package com.calvilor.lmarket;

/**
 * Holds no fields or methods; only named as a list element type.
 */
public class sin {
}
