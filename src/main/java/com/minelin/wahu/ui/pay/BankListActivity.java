/*
 * Shows the bound card's bank name and number from the cached user, or a no-card text when
 * bankInfo is null. The plain layout's action entry is revealed as an add-card button that opens
 * CheckBankCardActivity. The extra defaults to true, so only an explicit false hides the entry.
 */
package com.minelin.wahu.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.minelin.wahu.ui.base.BaseActivity;

/**
 * The bound bank card, with an entry to add a card unless the extra "isShowAdd" is false.
 */
public class BankListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject card = coreManager.getSelf().getBankInfo();
        TextView addCard = showPlainScreen("银行卡", card == null ? "暂无银行卡"
                : card.getString("bank_name") + " " + card.getString("bank_card_no"));
        if (getIntent().getBooleanExtra("isShowAdd", true)) {
            addCard.setText("添加银行卡");
            addCard.setVisibility(View.VISIBLE);
            addCard.setOnClickListener(v -> startActivity(new Intent(this, CheckBankCardActivity.class)));
        }
    }
}
