/*
 * Adds nothing to FileProvider; it only gives the provider its own class name.
 */
package com.calvilor.lmarket;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
