/*
 * Lets the user pay a receipt that arrives as JSON in the RECEIPT_ORDER intent extra, either for
 * the fixed amount it carries or for an amount typed on a custom popup keyboard. onCreate parses
 * the receipt and picks fixed mode when it has a money value. It then builds the views, wires the
 * listeners and checks for a pay password. The pay button opens a password dialog, and the
 * finished input goes to payReceipt, which sends the payee id, the amount and a pay secret to the
 * server. inputMoney and isFixedAmount are shared between the pay button and that request.
 */
package com.minelin.wahu.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.minelin.wahu.R;
import com.minelin.wahu.bean.Receipt;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.me.redpacket.ChangePayPasswordActivity;
import com.minelin.wahu.ui.me.redpacket.PayPasswordDialog;
import com.minelin.wahu.util.PreferenceUtils;
import com.minelin.wahu.util.ToastUtils;
import com.minelin.wahu.view.InputTextDialog;
import com.minelin.wahu.view.window.KeyboardPopupWindow;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.AvatarHelper;
import p.a.y.e.a.s.e.net.LoadingDialogHelper;
import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;

public class ReceiptPayMoneyActivity extends BaseActivity {

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView moneyTv;

    private TextView fixedDescTv;
    private TextView fixedMoneyTv;

    TextView transferDescTv;
    TextView editDescTv;

    private EditText moneyEdit;
    KeyboardPopupWindow keyboardWindow;
    /**
     * Becomes true at the first onWindowFocusChanged call and is never reset; the focus listener
     * drives the custom keyboard only after that.
     */
    private boolean hasWindowFocus = false;

    /**
     * Trimmed amount read from moneyEdit when the pay button is pressed in typed mode; payReceipt
     * sends it.
     */
    private String inputMoney;
    /**
     * Remark from the text dialog; it is shown on screen and fed back to the dialog as its
     * starting text.
     */
    String remark;
    private Receipt receipt;
    /**
     * True when the receipt carries a non-empty money value; the typed-amount row is then hidden
     * and that value is paid as is.
     */
    boolean isFixedAmount;

    /**
     * Opens the pay password screen and closes this one only when the stored flag for the current
     * user is false; a missing flag counts as set because the default is true.
     */
    private void checkPayPasswordSet() {
        if (!PreferenceUtils.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true)) {
            startActivity(new Intent(this, ChangePayPasswordActivity.class));
            finish();
        }
    }

    private void bindClickListeners() {
        // Opens a text dialog prefilled with the current remark and limited to 10 characters;
        // confirming stores the text and shows it.
        editDescTv.setOnClickListener(v -> {
            InputTextDialog dialog = new InputTextDialog(mContext);
            dialog.setup(getString(R.string.receipt_add_remake), getString(R.string.transfer_desc_max_length_10), remark, 10, (text, flag) -> {
                remark = text;
                transferDescTv.setText(remark);
            });
            dialog.setConfirmButtonText(R.string.sure);
            // The custom keyboard is dismissed before the dialog opens, and the system keyboard is
            // asked to show with the dialog.
            keyboardWindow.dismiss();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
        });

        findViewById(R.id.transfer_btn).setOnClickListener(v -> {
            // In fixed mode the receipt's own money goes to the password dialog and no typed input
            // is checked.
            if(isFixedAmount){
                PayPasswordDialog payPasswordDialog = new PayPasswordDialog(this);
                payPasswordDialog.setAction(getString(R.string.rp_payment));
                payPasswordDialog.setMoney(receipt.getMoney());
                payPasswordDialog.setOnInputFinishListener(psw -> payReceipt(psw));
                payPasswordDialog.show();
            } else {
                inputMoney = moneyEdit.getText().toString().trim();
                // Empty or non-positive amounts such as "0" or "0.00" stop here with a prompt.
                if (TextUtils.isEmpty(inputMoney) || Double.parseDouble(inputMoney) <= 0) {
                    Toast.makeText(mContext, getString(R.string.transfer_input_money), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A trailing dot is dropped, so "12." becomes "12" before it reaches the dialog
                // and the request.
                if (inputMoney.endsWith(".")) {
                    inputMoney = inputMoney.replace(".", "");
                }
                PayPasswordDialog payPasswordDialog = new PayPasswordDialog(this);
                payPasswordDialog.setAction(getString(R.string.rp_payment));
                payPasswordDialog.setMoney(inputMoney);
                payPasswordDialog.setOnInputFinishListener(psw -> payReceipt(psw));
                payPasswordDialog.show();

                // The custom keyboard is hidden while the password dialog is open and shown again
                // on any dismissal, whether or not payment went ahead.
                keyboardWindow.dismiss();
                payPasswordDialog.setOnDismissListener(dialog -> keyboardWindow.showKeyboard());
            }
        });
    }

    private void bindInputListeners() {
        // Once the window has had focus, the inverted focus state goes to toggleKeyboard; whenever
        // the field gains focus the system keyboard is hidden, so only the custom one is used.
        moneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
                // Normalizes the start of the text: ".5" becomes "0.5" and "005" becomes "05" then
                // "5", because setText runs this watcher again on the new text. "0" and "0.5" are
                // kept.
                String text = s.toString();
                if (text.startsWith(".")) {
                    moneyEdit.setText("0" + text);
                } else if (text.startsWith("0") && !text.contains(".") && text.length() > 1) {
                    moneyEdit.setText(text.substring(1, text.length()));
                }
            }
        });

        // A tap reopens the custom keyboard even when the field already has focus, since no focus
        // change fires then.
        moneyEdit.setOnClickListener(v -> {
            if (keyboardWindow != null) {
                keyboardWindow.showKeyboard();
            }
        });
    }

    private void initActionBar() {
        // The system action bar is hidden; the layout's own title bar supplies the back button and
        // title.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText(getString(R.string.rp_payment));
    }

    private void initView() {
        avatarIv = findViewById(R.id.pay_avatar_iv);
        nameTv = findViewById(R.id.pay_name_tv);
        AvatarHelper.getInstance().displayAvatar(receipt.getUserId(), avatarIv);
        nameTv.setText(receipt.getUserName());
        moneyTv = findViewById(R.id.transfer_je_tv);
        moneyTv.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        fixedDescTv = findViewById(R.id.fixed_desc_tv);
        fixedMoneyTv = findViewById(R.id.fixed_money_tv);
        transferDescTv = findViewById(R.id.transfer_desc_tv);
        editDescTv = findViewById(R.id.transfer_edit_desc_tv);
        moneyEdit = findViewById(R.id.et_transfer);

        // The popup keyboard is anchored to the window's decor view and types into moneyEdit.
        keyboardWindow = new KeyboardPopupWindow(this, getWindow().getDecorView(), moneyEdit);

        // Fixed mode swaps input row ll1 for fixed row ll2, showing the amount with a ￥ prefix and
        // hiding the description line when the receipt has none.
        if(isFixedAmount){
            findViewById(R.id.ll1).setVisibility(View.GONE);
            findViewById(R.id.ll2).setVisibility(View.VISIBLE);
            fixedMoneyTv.setText("￥" + receipt.getMoney());
            if(!TextUtils.isEmpty(receipt.getDescription())){
                fixedDescTv.setText(receipt.getDescription());
            }else{
                fixedDescTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the fixed or typed amount along with the pay password. Result code 1 closes the
     * screen. Any other code shows the server message. A network error removes the loading
     * dialog, shows the network error and leaves the screen open.
     */
    private void payReceipt(String password){
        LoadingDialogHelper.show(this);
        // Fixed mode always pays the receipt's amount, whatever inputMoney holds.
        String money = isFixedAmount ? receipt.getMoney() : inputMoney;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", receipt.getUserId());
        params.put("money", money);

        // Password and money go to addPaySecret, apart from the plain params.
        HttpRequest.get().url(coreManager.getConfig().receiptPayUrl)
                .params(params)
                .addPaySecret(password, money)
                .build()
                .execute(new JsonResultCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showNetworkError(mContext);
                    }

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        LoadingDialogHelper.dismiss();
                        if (result.getResultCode() == 1) {
                            Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_pay_money);

        String orderData = getIntent().getStringExtra("RECEIPT_ORDER");
        receipt = JSON.parseObject(orderData, Receipt.class);
        // When parsing yields no receipt, setup stops here and only the bare layout stays open.
        if(receipt == null){
            return;
        }
        isFixedAmount = !TextUtils.isEmpty(receipt.getMoney());
        // initView must run before the binding methods, which use the views and keyboardWindow it
        // creates; the password check runs last and may close the screen.
        initActionBar();
        initView();
        bindClickListeners();
        bindInputListeners();
        checkPayPasswordSet();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is set whatever hasFocus is, so losing focus also marks it.
        hasWindowFocus = true;
    }

}
