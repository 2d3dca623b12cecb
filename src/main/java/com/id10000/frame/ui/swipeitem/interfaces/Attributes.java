/*
 * Declares a two-value Mode enum: Single or Multiple.
 */
package com.id10000.frame.ui.swipeitem.interfaces;

public class Attributes {

    public static enum Mode {
        Single, Multiple
    }
}
