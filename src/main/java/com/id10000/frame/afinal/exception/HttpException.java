/*
 * Subclass of AfinalException that adds only a serialization version.
 */
package com.id10000.frame.afinal.exception;

public class HttpException extends AfinalException {

    private static final long serialVersionUID = 1L;


}
