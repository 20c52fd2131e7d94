/*
 * Confirms a card payment for the amount passed in the "money" extra, using the bank card stored
 * in coreManager.getSelf().getBankInfo(). The send-code button asks BankPayUtils to send a
 * verification code and creates the order number. The pay button then signs that same order number
 * together with the card's sign_no, the amount in hundredths and the entered code, and posts them
 * to the confirm URL. orderNo is the state the two buttons share, so the code must be requested
 * before paying. The card row opens BankListActivity without the add option.
 */
package com.minelin.wahu.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.util.BankPayUtils;
import com.minelin.wahu.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

    private TextView bankInfoTv;
    private EditText moneyEt;
    private EditText authCodeEt;

    private Button sendAgainBtn;
    private Button rechargeBtn;

    /**
     * Set only by the send-code button and reused by the pay button, so both requests carry the
     * same order number.
     */
    private String orderNo;

    /**
     * Unix time in whole seconds, also used as the order number.
     */
    private String currentTimeSeconds(){
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText("支付");
    }

    private void setClickListeners(){
        sendAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject item = coreManager.getSelf().getBankInfo();
                // The amount comes from the "money" extra, not from moneyEt. It is converted to
                // hundredths and rounded to the nearest, so "10.5" gives 1050 and "0.29" gives 29.
                int totalFee = (int) Math.round((Double.parseDouble(getIntent().getStringExtra("money")) * 100));
                // Each new tap makes a new order number, replacing the one the pay button will
                // send.
                orderNo = currentTimeSeconds();
                BankPayUtils.sendPayCode(mContext, item.getString("sign_no"),
                        String.valueOf(totalFee), orderNo, coreManager, sendAgainBtn);
            }
        });

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is computed from the extra again, in the same way as for the code
                // request, so both requests carry the same totalFee.
                String signNo = coreManager.getSelf().getBankInfo().getString("sign_no");
                int totalFee = (int) Math.round((Double.parseDouble(getIntent().getStringExtra("money")) * 100));
                String time = currentTimeSeconds();
                // The signed strings are signNo, time, userId, orderNo, totalFee and checkCode,
                // and the sent parameters use the same values.
                String sign = HttpRequest.signer().sign(new String[]{"signNo=" + signNo, "time=" + time, "userId=" + coreManager.getSelf().getUserId(),
                        "orderNo=" + orderNo, "totalFee=" + totalFee, "checkCode=" + authCodeEt.getText().toString()});
                Map<String, String> params = new HashMap<>();
                params.put("userId", coreManager.getSelf().getUserId());
                params.put("orderNo", orderNo);
                params.put("signNo", signNo);
                params.put("totalFee", String.valueOf(totalFee));
                params.put("checkCode", authCodeEt.getText().toString());
                params.put("time", time);
                params.put("sign", sign);
                LoadingDialogHelper.show(mContext);
                HttpRequest.request()
                        .url(coreManager.getConfig().bankPayConfirmUrl)
                        .params(params)
                        .build()
                        .execute(new JsonResultCallback<String>(String.class) {
                            @Override
                            public void onError(Call call, Exception e) {
                                LoadingDialogHelper.dismiss();
                                ToastUtils.showDataError(mContext);
                            }

                            @Override
                            public void onResponse(ObjectResult<String> result) {
                                LoadingDialogHelper.dismiss();

                                // Success needs code 200 and data; anything else shows the
                                // server's resultMsg and keeps the screen open for another try.
                                if (result.getResultCode() == 200 && result.getData() != null) {
                                    ToastUtils.showToast(mContext, "支付成功");
                                    finish();
                                } else {
                                    ToastUtils.showToast(mContext, result.getResultMsg());
                                }
                            }
                        });
            }
        });

        findViewById(R.id.bankinfo_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, BankListActivity.class);
                intent.putExtra("isShowAdd", false);
                startActivity(intent);
            }
        });
    }

    private void initView(){
        bankInfoTv = findViewById(R.id.bankinfo_tv);
        String bankName = coreManager.getSelf().getBankInfo().getString("bank_name");
        String cardNo = coreManager.getSelf().getBankInfo().getString("bank_card_no");
        // Shows the bank name with the last four characters of the card number; for example,
        // "6222000011112233" gives "(2233)" after the name.
        String bankinfo = String.format("%s(%s)", bankName, cardNo.substring(cardNo.length() - 4, cardNo.length()));
        bankInfoTv.setText(bankinfo);

        moneyEt = findViewById(R.id.money_et);
        String money = getIntent().getStringExtra("money");
        // The amount field only displays the extra; editing it changes nothing, because both
        // requests read the extra.
        moneyEt.setText(money);

        authCodeEt = findViewById(R.id.auth_code_edit);
        sendAgainBtn = findViewById(R.id.send_again_btn);
        rechargeBtn = findViewById(R.id.recharge_bt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payrecharge);
        initTitleBar();
    }

    /**
     * View lookup and listeners run on every resume, not once in onCreate, so the card label is
     * rebuilt from the stored bank info each time the screen returns to the front, such as after
     * the card list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
        setClickListeners();
    }
}
