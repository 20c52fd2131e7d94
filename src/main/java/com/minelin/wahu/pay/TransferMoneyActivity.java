/*
 * Sends money to another user: the target id and nickname come from the intent, the amount is
 * typed on a custom keyboard with a live ￥ preview, and a remark comes from a text field. transfer
 * signs the amount in cents and posts it to the wallet transfer endpoint. A reply with code 200
 * and data yields a token that the WalletPay SDK uses to authorize the payment. When the SDK
 * reports SUCCESS, a chat message describing the transfer goes out on EventBus and the screen
 * closes. onCreate builds the views before binding listeners and checks for a pay password last.
 */
package com.minelin.wahu.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.ehking.sdk.wepay.net.bean.AuthType;
import com.minelin.wahu.R;
import com.minelin.wahu.bean.EventTransfer;
import com.minelin.wahu.bean.message.ChatMessage;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.base.RequestUrls;
import com.minelin.wahu.ui.me.redpacket.ChangePayPasswordActivity;
import com.minelin.wahu.util.TimeUtils;
import com.minelin.wahu.util.ToastUtils;
import com.minelin.wahu.util.IdUtils;
import com.minelin.wahu.util.PreferenceUtils;
import com.minelin.wahu.view.window.KeyboardPopupWindow;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;

import p.a.y.e.a.s.e.net.AvatarHelper;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;
import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.ActionGuard;
import p.a.y.e.a.s.e.net.JsonResultCallback;

public class TransferMoneyActivity extends BaseActivity {

    /**
     * Read from the userId extra; used for the avatar, the signed request and the chat message.
     */
    private String targetUserId;
    private String targetNickName;

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView moneyTv;

    private TextView editDescTv;

    private EditText descEdit;

    private EditText moneyEdit;
    private KeyboardPopupWindow keyboardWindow;
    private boolean hasWindowFocus = false;

    /**
     * Cleaned amount in yuan as typed, for example "12.34"; the request converts it to cents.
     */
    private String inputMoney;
    private String remark;

    /**
     * Opens the pay password screen and closes this one only when the stored flag is false; a
     * missing flag defaults to set.
     */
    private void checkPayPasswordSet() {
        if (!PreferenceUtils.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true)) {
            startActivity(new Intent(this, ChangePayPasswordActivity.class));
            finish();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.transfer_btn).setOnClickListener(v -> {
            inputMoney = moneyEdit.getText().toString().trim();
            // Empty or non-positive amounts such as "0" stop here with a prompt.
            if (TextUtils.isEmpty(inputMoney) || Double.parseDouble(inputMoney) <= 0) {
                Toast.makeText(mContext, getString(R.string.transfer_input_money), Toast.LENGTH_SHORT).show();
                return;
            }
            // A trailing dot is dropped, so "12." becomes "12".
            if (inputMoney.endsWith(".")) {
                inputMoney = inputMoney.replace(".", "");
            }
            remark = descEdit.getText().toString().trim();
            // Payment is authorized later inside the wallet SDK, not by a password entered here.
            transfer(inputMoney, remark ,"");
        });
    }

    private void bindInputListeners() {
        // After the first window focus, the inverted focus state goes to toggleKeyboard; gaining
        // focus hides the system keyboard.
        moneyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (keyboardWindow != null && hasWindowFocus) {
                keyboardWindow.toggleKeyboard(!hasFocus);
            } else {
                if (hasWindowFocus) {
                    keyboardWindow.showKeyboard();
                }
            }

            if (hasFocus) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ".5" becomes "0.5" and "05" becomes "5", with setText running this watcher
                // again.
                String text = s.toString();
                if (text.startsWith(".")) {
                    moneyEdit.setText("0" + text);
                } else if (text.startsWith("0") && !text.contains(".") && text.length() > 1) {
                    moneyEdit.setText(text.substring(1, text.length()));
                }
                // The preview reads the field again after any setText, so it shows the normalized
                // text: empty gives ￥0.00 and "8.5" gives ￥8.5.
                if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
                    moneyTv.setText("￥0.00");
                } else {
                    moneyTv.setText(String.format("￥%s", moneyEdit.getText().toString().trim()));
                }
            }
        });

        // A tap reopens the custom keyboard even when the field already has focus.
        moneyEdit.setOnClickListener(v -> {
            if (keyboardWindow != null) {
                keyboardWindow.showKeyboard();
            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        ImageView mBack = findViewById(R.id.iv_title_left);
        // The back button shows a close icon here but still just finishes.
        mBack.setImageResource(R.drawable.icon_close_circle);
        mBack.setOnClickListener(v -> finish());
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText(getString(R.string.transfer_money));
    }

    private void initView() {
        avatarIv = findViewById(R.id.tm_iv);
        nameTv = findViewById(R.id.tm_tv);
        AvatarHelper.getInstance().displayAvatar(targetUserId, avatarIv);
        nameTv.setText(targetNickName);

        descEdit = findViewById(R.id.transfer_desc_tv);
        editDescTv = findViewById(R.id.transfer_edit_desc_tv);
        moneyEdit = findViewById(R.id.et_transfer);
        moneyTv = findViewById(R.id.money_tv);

        // The popup keyboard is anchored to the decor view and writes into moneyEdit.
        keyboardWindow = new KeyboardPopupWindow(this, getWindow().getDecorView(), moneyEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);

        targetUserId = getIntent().getStringExtra("userId");
        targetNickName = getIntent().getStringExtra("nickName");

        initActionBar();
        initView();
        bindClickListeners();
        bindInputListeners();
        // Runs last, so the screen can be fully built and then closed when no pay password is set.
        checkPayPasswordSet();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set whatever hasFocus is, so losing focus also marks it.
        hasWindowFocus = true;
    }

    /**
     * @param money 转账金额
     * @param remark 转账备注
     */
    public void transfer(String money, String remark, String password) {
        // When ActionGuard.isAllowed returns false, the method returns before any dialog or
        // request.
        if (!ActionGuard.isAllowed()) {
            return;
        }
        LoadingDialogHelper.show(this);
        // 金额转换为分
        String amountText = String.valueOf(Math.round(Double.parseDouble(money) * 100));
        // Rounding makes whole cents, so "12.34" gives 1234 and "0.1" gives 10. The time is whole
        // seconds, so 1500 ms becomes "1".
        String timeText = String.valueOf(System.currentTimeMillis() / 1000);

        // Four fields are signed, in this order: userId, amount in cents, targetUserId and remark;
        // time is sent in the params but is not in the signed list.
        String sign = HttpRequest.signer().sign(new String[]{"userId=" + this.coreManager.getSelf().getUserId(), "amount=" + amountText, "targetUserId=" + targetUserId, "remark=" + remark});
        Map<String, String> params = new HashMap<>();
        params.put("userId", this.coreManager.getSelf().getUserId());
        params.put("amount", amountText);   // 转账金额
        params.put("targetUserId", targetUserId);   // 转入账户
        params.put("time", timeText);   // 当前时间的秒数
        params.put("sign", sign);
        params.put("remark", remark);   // 转账备注信息

        HttpRequest.post().url(getAppConfig().walletTransferUrl)
                .params(params)
                .build()
                .execute(new JsonResultCallback<String>(String.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The loading dialog is removed and a network error shown; the screen
                        // stays open for another try.
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showNetworkError(mContext);
                    }

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        LoadingDialogHelper.dismiss();
                        // Success needs code 200 and a non-null data string, parsed as JSON for
                        // the token now and the objectId later.
                        if (result.getResultCode() == 200 && result.getData() != null) {
                            JSONObject object = JSON.parseObject(result.getData());
                            String token = object.getString("token");

                            // The SDK instance is set up on each successful reply, with a fixed
                            // keyboard layout, and its callback is set before the payment is
                            // evoked.
                            WalletPay walletPay = WalletPay.Companion.getInstance();
                            walletPay.setEnvironment("pro");
                            walletPay.init(TransferMoneyActivity.this);
                            walletPay.setIsRandomKeyboard(false);
                            walletPay.setWalletPayCallback(
                                    new WalletPay.WalletPayCallback(){
                                        @Override
                                        public void callback(@Nullable String agentCode, @Nullable String code, @Nullable String msg) {
                                            // Any message other than the empty string is shown, on
                                            // success or failure.
                                            if(!"".equals(msg)){
                                                ToastUtils.showToast(mContext, msg);
                                            }
                                            // Only SUCCESS builds the transfer message: content
                                            // holds the amount as typed, such as "12.34" rather
                                            // than 1234, filePath holds the remark and objectId
                                            // comes from the server reply. After
                                            // RequestUrls.refresh the EventTransfer is posted and
                                            // the screen closes; any other code leaves it open.
                                            if("SUCCESS".equals(code)){
                                                ChatMessage message = new ChatMessage();
                                                message.setType(29);
                                                message.setFromUserId(coreManager.getSelf().getUserId());
                                                message.setFromUserName(coreManager.getSelf().getNickName());
                                                message.setToUserId(targetUserId);
                                                message.setContent(money);
                                                message.setFilePath(remark);
                                                message.setObjectId(object.getString("objectId"));
                                                message.setPacketId(IdUtils.createPacketId());
                                                message.setDoubleTimeSend(TimeUtils.currentTime());
                                                RequestUrls.refresh();
                                                EventBus.getDefault().post(new EventTransfer(message));
                                                finish();
                                            }
                                        }
                                    }
                            );
                            // AuthType.TRANSFER  转账
                            walletPay.evoke(coreManager.getSelf().getMerchantId(), coreManager.getSelf().getWalletId(), token, AuthType.TRANSFER.name());

                        } else {
                            // Any other code or missing data shows the server's message and leaves
                            // the screen open.
                            ToastUtils.showToast(mContext, result.getResultMsg());

                        }
                    }

                });
    }
}
