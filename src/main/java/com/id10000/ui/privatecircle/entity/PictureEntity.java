/*
 * Holds a picture url and the string fields w and h.
 */
package com.id10000.ui.privatecircle.entity;

public class PictureEntity {
	public String url;
	public String w;
	public String h;
}
