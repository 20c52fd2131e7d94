/*
 * Shows a fixed title and a one-line prompt on the plain layout, with a back arrow that finishes
 * the screen and no other action.
 */
package com.minelin.wahu.ui.me.redpacket;

import android.os.Bundle;

import com.minelin.wahu.ui.base.BaseActivity;

/**
 * Where a user without a pay password is sent before paying.
 */
public class ChangePayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen("支付密码", "请先设置支付密码");
    }
}
