/*
 * Immutable answer from the server, built by a callback's parse method and read in onResponse;
 * BankPayUtils treats code 200 as success, and data may be null.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

/**
 * The server's answer: a result code, a message and one object of data.
 */
public class ObjectResult<T> {

    private final int resultCode;
    private final String resultMsg;
    private final T data;

    public ObjectResult(int resultCode, String resultMsg, T data) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getData() {
        return data;
    }
}
