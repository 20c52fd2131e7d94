/*
 * Real-name verification screen whose layout is chosen at run time. onCreate sets no content view;
 * it fetches the wallet info and then inflates either a read-only view of the verified name and ID
 * card or an entry form. A verified answer also stores walletId, merchantId and the balance on
 * coreManager.getSelf(), where other wallet screens read them. The form path checks name, ID card
 * and phone locally, signs them with userId and posts them to the real-name auth URL, and success
 * finishes the screen. All views are looked up through contentView, so nothing may touch them
 * before the info request has answered.
 */
package com.minelin.wahu.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity {

    private EditText usernameEt;
    private EditText idCardEt;
    private EditText phoneEt;
    
    private Button bindButton;

    private EditText alUsernameEt;
    private EditText alIdCardEt;

    /**
     * Built once in onCreate and used for whichever layout the info answer picks.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * The inflated layout that holds every view this class uses, including the title row; it stays
     * null until the info request returns.
     */
    private View contentView;

    private void initTitleBar() {
        getSupportActionBar().hide();
        // Back does more than finish: it also opens MyWalletActivity again.
        contentView.findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(RealNameActivity.this,MyWalletActivity.class));
            }
        });
        TextView mTitle = contentView.findViewById(R.id.tv_title_center);
        mTitle.setText("实名认证");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only layout parameters are prepared here; the content is added later by the info
        // callback.
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadRealNameInfo();
    }

    private void loadRealNameInfo(){
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature covers userId and the same time value that is sent, so both must come from
        // this one call.
        String sign = HttpRequest.signer().sign(new String[]{"userId=" + coreManager.getSelf().getUserId(), "time=" + time});
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("time", time);
        params.put("sign", sign);

        LoadingDialogHelper.show(RealNameActivity.this);

        HttpRequest.walletRequest()
                .url(getAppConfig().walletInfoUrl)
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
                        // 已实名时显示认证信息，否则显示认证表单
                        if (result.getResultCode() <= 1000000 && result.getData() != null) {
                            JSONObject jsonObject = JSON.parseObject(result.getData());
                            coreManager.getSelf().setWalletId(jsonObject.getString("walletId"));
                            coreManager.getSelf().setMerchantId(jsonObject.getString("merchantId"));
                            // Locale.ROOT forces a '.' decimal separator so that parseDouble can
                            // read the formatted text back in any device locale.
                            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                            // The balance is rounded to two decimals and then divided by 100; a
                            // balance of 12345 becomes "12345.00" and is stored as 123.45.
                            coreManager.getSelf().setBalance(Double.parseDouble(df.format(jsonObject.getDoubleValue("balance"))) / 100);
                            contentView = LayoutInflater.from(mContext).inflate(R.layout.al_realname, null);
                            // onCreate set no content view, so this inflated layout is the only
                            // content added to the window.
                            addContentView(contentView, layoutParams);
                            alUsernameEt = contentView.findViewById(R.id.al_username_et);
                            alIdCardEt = contentView.findViewById(R.id.al_usercard_et);
                            // The fields are filled with nameDesc and idCardNoDesc exactly as the
                            // server returns them.
                            alUsernameEt.setText(jsonObject.getString("nameDesc"));
                            alIdCardEt.setText(jsonObject.getString("idCardNoDesc"));
                        } else {
                            contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_realname, null);
                            addContentView(contentView, layoutParams);
                            // initView must run before setBindClickListener, because the listener
                            // is attached to the bindButton found there.
                            initView();
                            setBindClickListener();
                        }
                        // Runs after either branch because the title row lives inside contentView,
                        // which exists only from this point.
                        initTitleBar();
                    }
                });
    }

    private void setBindClickListener() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed for the checks below, while the request itself reads the
                // untrimmed field text again.
                String name = usernameEt.getText().toString().trim();
                String idCard = idCardEt.getText().toString().trim();
                String phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(mContext, "姓名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToast(mContext, "身份证不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(mContext, "手机号不能为空!");
                    return;
                }
                // These are length checks only: after trimming, the ID card must be exactly 18
                // characters and the phone exactly 11, and the characters themselves are not
                // checked.
                if (idCardEt.getText().toString().trim().length() != 18) {
                    ToastUtils.showToast(mContext, "请确认身份证信息是否正确！");
                    return;
                }
                if (phoneEt.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(mContext, "请确认手机号信息是否正确！");
                    return;
                }

                LoadingDialogHelper.show(RealNameActivity.this);

                String time = String.valueOf(System.currentTimeMillis() / 1000);

                // The signed strings are userId, name, idCardNo and mobile, in that order, using
                // the same field text that is sent in the parameters.
                String sign = HttpRequest.signer().sign(new String[]{
                        "userId=" + coreManager.getSelf().getUserId()
                        , "name=" + usernameEt.getText().toString()
                        , "idCardNo=" + idCardEt.getText().toString()
                        , "mobile=" + phoneEt.getText().toString()});

                Map<String, String> params = new HashMap<>();
                params.put("userId", coreManager.getSelf().getUserId());
                params.put("name", usernameEt.getText().toString());
                params.put("idCardNo", idCardEt.getText().toString());
                params.put("mobile", phoneEt.getText().toString());
                params.put("time", time);
                params.put("sign", sign);

                HttpRequest.walletRequest()
                        .url(coreManager.getConfig().realNameAuthUrl)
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

                                if (result.getResultCode() == 200 && result.getData() != null) {
                                    JSONObject jsonObject = JSON.parseObject(result.getData());
                                    // A walletStatus of FAIL means the server rejected the data,
                                    // and its errorMessage is shown; any other status counts as
                                    // success and closes the screen.
                                    if (jsonObject.getString("walletStatus").equals("FAIL")) {
                                        ToastUtils.showToast(mContext, jsonObject.getString("errorMessage"));
                                    } else {
                                        ToastUtils.showToast(mContext, "认证成功");
                                        finish();
                                    }
                                } else if (result.getResultCode() == 200) {
                                    // 此时没有返回数据
                                    ToastUtils.showToast(mContext, result.getResultMsg());
                                } else {
                                    // For codes other than 200, the message is read from resultMsg
                                    // inside the data payload, or from the result without one.
                                    JSONObject jsonObject = JSON.parseObject(result.getData());
                                    String resultMsg = jsonObject != null ? jsonObject.getString("resultMsg") : result.getResultMsg();
                                    ToastUtils.showToast(mContext, resultMsg);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Looks the form views up in contentView, so it is only valid once the form layout has been
     * inflated.
     */
    private void initView(){
        usernameEt = contentView.findViewById(R.id.username_et);
        idCardEt = contentView.findViewById(R.id.usercard_et);
        phoneEt = contentView.findViewById(R.id.phonenum_et);
        bindButton = contentView.findViewById(R.id.bind_bt);
    }
}
