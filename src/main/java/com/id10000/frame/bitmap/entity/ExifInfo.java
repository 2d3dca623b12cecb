/*
 * Immutable pair of an image's rotation and horizontal-flip flag; the no-argument form means no
 * rotation and no flip.
 */
package com.id10000.frame.bitmap.entity;

public class ExifInfo {
	public final int rotation;
	public final boolean flipHorizontal;
	
	public ExifInfo() {
		this.rotation = 0;
		this.flipHorizontal = false;
	}

	public ExifInfo(int rotation, boolean flipHorizontal) {
		this.rotation = rotation;
		this.flipHorizontal = flipHorizontal;
	}
}
