package com.id10000.frame.xutils.exception;

/**
 * 网络请求异常，exceptionCode 为服务器返回的状态码（连接失败时为 0）
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException() {
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /**
     * @return 服务器返回的状态码，连接失败时为 0
     */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
