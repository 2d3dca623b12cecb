// Stand-in for the Sina Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
