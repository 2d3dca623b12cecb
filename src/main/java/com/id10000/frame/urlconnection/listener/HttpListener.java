package com.id10000.frame.urlconnection.listener;

/**
 * FileHttp parses the sucess content as XML, and treats fail as "no stored copy".
 */
public interface HttpListener {

	/**
	 * http成功
	 *
	 * @param content 成功的回执表述
	 */
	void sucess(String content);

	/**
	 * 失败
	 *
	 * @param result 返回码
	 * @param e      失败遭遇的具体异常捕获文本
	 */
	void fail(int result, final String e);
}
