// Stand-in for the Sina Weibo SDK's WeiboException (com.sina.weibo.sdk.exception). The stand-in
// SsoHandler reports sign-ins as cancelled, so none is ever thrown.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
