/*
 * Shows the cached user's balance to two decimals on the plain layout, so 3.456 becomes ￥3.46;
 * getSelf() must return a user here.
 */
package com.minelin.wahu.ui.me.redpacket;

import android.os.Bundle;

import com.minelin.wahu.ui.base.BaseActivity;

import java.util.Locale;

/**
 * 零钱: the signed-in user's balance.
 */
public class WxPayBlance extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen("零钱", String.format(Locale.CHINA, "￥%.2f", coreManager.getSelf().getBalance()));
    }
}
