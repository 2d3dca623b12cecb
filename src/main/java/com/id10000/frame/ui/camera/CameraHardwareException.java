/*
 * Checked exception that wraps an underlying Throwable as its cause.
 */
package com.id10000.frame.ui.camera;

/**
 * @Description: 问题：不能获取到相机对象
 */

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
