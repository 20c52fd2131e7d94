/*
 * Shows the two extras on separate lines; a missing extra is null and, through string
 * concatenation, appears as the text "null".
 */
package com.minelin.wahu.ui.pay;

import android.os.Bundle;

import com.minelin.wahu.ui.base.BaseActivity;

/**
 * The checked card to bind: the extras "username" and "bankcard".
 */
public class BindCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen("绑定银行卡", getIntent().getStringExtra("username") + "\n" + getIntent().getStringExtra("bankcard"));
    }
}
