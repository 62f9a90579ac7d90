package com.calvilor.lmarket.pojo;

/**
 * Holds no fields or methods; only named as a list element type.
 */
public class procuctpagepojo {
}
