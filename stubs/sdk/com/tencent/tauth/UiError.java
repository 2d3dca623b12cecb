// Stand-in for Tencent's QQ open SDK UiError (com.tencent.tauth). The stand-in Tencent reports no
// errors, so none is ever made.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
