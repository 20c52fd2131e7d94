/*
 * Requests a pay code for a bank-card order and, on success, locks the given button in a
 * one-minute countdown. sendPayCode signs the request fields with HttpRequest's signer, shows a
 * loading dialog, posts the form to sendPayCodeUrl and dismisses the dialog on every outcome.
 * countDown then owns the button until its timer finishes.
 */
package com.minelin.wahu.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.minelin.wahu.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;

/**
 * Payment by the bound bank card.
 */
public class BankPayUtils {

    /**
     * Asks the server to send the pay code for this order. Once it is sent, the button counts
     * down a minute before it can send again.
     */
    public static void sendPayCode(Context context, String signNo, String totalFee, String orderNo,
                                   CoreManager coreManager, Button button) {
        // Needs a signed-in user; the id is both a form field and part of the signature.
        String userId = coreManager.getSelf().getUserId();
        // Whole seconds, and this one string is both signed and sent, so the two never differ.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is the MD5 of the five fields joined in this exact order, e.g.
        // "userId=7&signNo=s&orderNo=o&totalFee=1&time=100", so reordering or renaming a part
        // changes it; the sign field itself is not part of the signed text.
        String sign = HttpRequest.signer().sign(new String[]{"userId=" + userId, "signNo=" + signNo,
                "orderNo=" + orderNo, "totalFee=" + totalFee, "time=" + time});
        LoadingDialogHelper.show(context);
        HttpRequest.walletRequest()
                .url(coreManager.getConfig().sendPayCodeUrl)
                .params("userId", userId)
                .params("signNo", signNo)
                .params("orderNo", orderNo)
                .params("totalFee", totalFee)
                .params("time", time)
                .params("sign", sign)
                .build()
                .execute(new JsonResultCallback<String>(String.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        LoadingDialogHelper.dismiss();
                        // Only resultCode 200 starts the countdown; any other code shows the
                        // server's message and leaves the button usable.
                        if (result.getResultCode() == 200) {
                            countDown(button);
                        } else {
                            ToastUtils.showToast(context, result.getResultMsg());
                        }
                    }
                });
    }

    private static void countDown(Button button) {
        // Saved before the countdown overwrites it, so onFinish can restore the original label.
        CharSequence text = button.getText();
        button.setEnabled(false);
        // Sixty seconds in one-second ticks; the label shows whole seconds left, truncated, so
        // 59999 ms shows as 59s.
        new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }
}
