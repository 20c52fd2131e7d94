/*
 * Shows short toasts, either a given text or one of two fixed messages for network and data
 * errors; Toast needs a thread with a Looper, normally the main one.
 */
package com.minelin.wahu.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        showToast(context, "网络异常，请稍后再试");
    }

    public static void showDataError(Context context) {
        showToast(context, "数据异常，请稍后再试");
    }
}
