/*
 * Wallet menu screen with three rows. The purse row opens WxPayBlance, and the real-name row swaps
 * this screen for RealNameActivity. The bank-card row fetches a signed access token and hands it
 * to the WalletPay SDK to show the card list. That SDK call also needs the merchant and wallet ids
 * that RealNameActivity stores on coreManager.getSelf() after its info request, so the card list
 * depends on that screen having loaded them first. When the token request does not return code 200
 * with data, the user is sent to real-name verification instead.
 */
package com.minelin.wahu.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.ehking.sdk.wepay.net.bean.AuthType;
import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.me.redpacket.WxPayBlance;
import com.minelin.wahu.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;

import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * Only looked up so it can be hidden; nothing in this class fills it.
     */
    private TextView bankCountTv;

    private void initTitleBar() {

        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText("支付管理");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initTitleBar();
        initView();
    }

    private void initView() {
        findViewById(R.id.my_purse_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this, WxPayBlance.class));
            }
        });

        findViewById(R.id.my_bankcard_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogHelper.show(MyWalletActivity.this);

                // Unix time in whole seconds as text; for example, 1700000000123 ms gives
                // "1700000000".
                String time = String.valueOf(System.currentTimeMillis() / 1000);

                // The signed strings are userId and businessType, and both values are also sent as
                // plain parameters next to the signature.
                String sign = HttpRequest.signer().sign(new String[]{
                        "userId=" + coreManager.getSelf().getUserId()
                        , "businessType=" + AuthType.ACCESS_CARDlIST.name()});

                Map<String, String> params = new HashMap<>();
                params.put("userId", coreManager.getSelf().getUserId());
                params.put("time", time);
                params.put("businessType", AuthType.ACCESS_CARDlIST.name());
                params.put("sign", sign);

                Log.e("getMerchantId",coreManager.getSelf().getMerchantId());

                HttpRequest.walletRequest()
                        .url(coreManager.getConfig().walletTokenUrl)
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

                                // Any code other than 200, or 200 without data, is treated as the
                                // user not being verified yet.
                                if (result.getResultCode() == 200 && result.getData() != null) {

                                    JSONObject jsonObject = JSON.parseObject(result.getData());
                                    String token = jsonObject.getString("token");

                                    // The SDK singleton is configured again on every tap, with the
                                    // production environment, a plain keyboard and a result
                                    // callback, before evoke is called with the token.
                                    WalletPay walletPay = WalletPay.Companion.getInstance();
                                    walletPay.setEnvironment("pro");// 生产环境
                                    walletPay.init(MyWalletActivity.this);
                                    walletPay.setIsRandomKeyboard(false);//是否开启密码键盘加密
                                    walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
                                        @Override
                                        public void callback(@Nullable String merchantId,@Nullable String walletId,@Nullable String businessCode) {
                                            // Whatever business code the SDK reports back is shown
                                            // to the user as is.
                                            ToastUtils.showToast(mContext, businessCode);
                                        }
                                    });
                                    walletPay.evoke(coreManager.getSelf().getMerchantId(), coreManager.getSelf().getWalletId(),
                                            token, AuthType.ACCESS_CARDlIST.name());
                                } else {
                                    ToastUtils.showToast(mContext, "请先实名认证！");
                                    // Finishing before starting RealNameActivity leaves this
                                    // screen off the back stack, and RealNameActivity's back arrow
                                    // reopens this screen the same way.
                                    finish();
                                    startActivity(new Intent(MyWalletActivity.this, RealNameActivity.class));
                                }
                            }
                        });
            }
        });

        findViewById(R.id.realname_auth_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap as in the unverified case above.
                finish();
                startActivity(new Intent(MyWalletActivity.this, RealNameActivity.class));
            }
        });

        bankCountTv = findViewById(R.id.bankcount_tv);
        bankCountTv.setVisibility(View.GONE);
    }
}
