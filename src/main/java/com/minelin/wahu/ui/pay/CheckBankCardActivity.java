/*
 * Takes a name and a card number, asks the configured card-check service whether the number is
 * valid and what kind of card it is, and moves both entered values on to BindCardActivity only for
 * a debit result. onCreate sets the layout, then looks up the fields, then attaches the button
 * listener, in that order because the listener reads nextButton and the edit texts. A loading
 * dialog covers each request, and both callbacks dismiss it before doing anything else.
 */
package com.minelin.wahu.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;

/**
 * 验证银行卡
 */
public class CheckBankCardActivity extends BaseActivity {

    private EditText usernameEt;
    private EditText bankCardEt;
    private Button nextButton;

    /**
     * Replaces the action bar with the layout's own title row; the back arrow just finishes this
     * screen.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText("银行卡列表");
    }

    private void setNextClickListener(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is sent as typed, with no local checks, so the service answer
                // alone decides what happens next.
                LoadingDialogHelper.show(CheckBankCardActivity.this);

                Map<String, String> params = new HashMap<>();
                params.put("cardNo", bankCardEt.getText().toString());
                params.put("_input_charset","utf-8");
                params.put("cardBinCheck","true");

                HttpRequest.request()
                        .url(coreManager.getConfig().bankCardCheckUrl)
                        .params(params)
                        .build()
                        .execute(new JsonResultCallback<String>(String.class) {
                            @Override
                            public void onError(Call call, Exception e) {
                                LoadingDialogHelper.dismiss();
                                ToastUtils.showNetworkError(mContext);
                            }

                            @Override
                            public void onResponse(ObjectResult<String> result) {
                                LoadingDialogHelper.dismiss();

                                // result.getData() holds the JSON body as a string, which fastjson
                                // turns into an object; the null check below covers a body that
                                // gives no object.
                                JSONObject jsonObject = JSON.parseObject(result.getData());
                                // A card number that fails validation, or an answer without that
                                // field, ends in the else branch with the wrong-number toast.
                                if (jsonObject != null && jsonObject.getBooleanValue("validated")) {
                                    String cardType = jsonObject.getString("cardType");
                                    // Only the card type "DC" is accepted; any other type string
                                    // gets the credit-card-not-supported toast.
                                    if (cardType.equals("DC")) {
                                        Intent intent = new Intent(CheckBankCardActivity.this, BindCardActivity.class);
                                        // Both extras are read from the fields when the answer
                                        // arrives, not when the button was tapped.
                                        intent.putExtra("username", usernameEt.getText().toString());
                                        intent.putExtra("bankcard", bankCardEt.getText().toString());
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showToast(mContext, "不支持信用卡");
                                    }
                                } else {
                                    ToastUtils.showToast(mContext, "银行卡号错误");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Must run after setContentView so the ids resolve inside activity_addbankcard.
     */
    private void initView(){
        usernameEt = findViewById(R.id.username_et);
        bankCardEt = findViewById(R.id.bankcard_et);
        nextButton = findViewById(R.id.next_bt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbankcard);
        initTitleBar();
        initView();
        setNextClickListener();
    }
}
