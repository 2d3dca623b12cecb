/*
 * Single-method callback invoked on success, with no failure method at all.
 */
package com.id10000.frame.pay.listener;

public interface PayResultListener {
	public void success();
}
