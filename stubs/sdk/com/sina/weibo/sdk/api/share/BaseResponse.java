// Stand-in for the Sina Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share): errCode 0 is
// done, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
