/*
 * Stand-in for the wallet SDK (com.ehking.sdk.wepay), a payment service that can't be had here.
 * It opens no wallet and takes no payment: evoke answers at once through the callback with a
 * result code other than "SUCCESS", unless a test has set one with setResultCode.
 */
package com.ehking.sdk.wepay.interfaces;

import android.content.Context;

public class WalletPay {

    public interface WalletPayCallback {
        void callback(String merchantId, String resultCode, String message);
    }

    public static final class Companion {
        private static final WalletPay INSTANCE = new WalletPay();

        public static WalletPay getInstance() {
            return INSTANCE;
        }
    }

    private WalletPayCallback callback;
    private String resultCode = "CANCEL";

    public void setEnvironment(String environment) {
    }

    public void init(Context context) {
    }

    public void setIsRandomKeyboard(boolean isRandomKeyboard) {
    }

    public void setWalletPayCallback(WalletPayCallback callback) {
        this.callback = callback;
    }

    public void evoke(String merchantId, String walletId, String token, String authType) {
        callback.callback(merchantId, resultCode, authType + " " + resultCode);
    }

    /**
     * For tests: the result code that evoke answers with.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
