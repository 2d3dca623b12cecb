// Stand-in for Tencent's QQ open SDK IUiListener (com.tencent.tauth).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
