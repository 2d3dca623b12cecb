package com.id10000.frame.ui.camera;

/**
 * @Description: 问题：相机被禁用
 */

public class CameraDisabledException extends Exception {}
