/*
 * An ObjectResult whose data is a List of T, so single-object and list answers share the code,
 * message and data getters.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

/**
 * The server's answer: a result code, a message and a list of data.
 */
public class ArrayResult<T> extends ObjectResult<List<T>> {

    public ArrayResult(int resultCode, String resultMsg, List<T> data) {
        super(resultCode, resultMsg, data);
    }
}
