/*
 * Lets the user enter a receipt amount on a custom popup keyboard plus an optional description,
 * then saves both to preferences under keys that end with the current user id and closes. onCreate
 * builds the views before binding the button and input listeners, which use the fields initView
 * fills. No request is sent from this screen.
 */
package com.minelin.wahu.pay;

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
import android.widget.TextView;
import android.widget.Toast;

import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.util.PreferenceUtils;
import com.minelin.wahu.util.SkinUtils;
import com.minelin.wahu.view.InputTextDialog;
import com.minelin.wahu.view.window.KeyboardPopupWindow;

public class ReceiptSetMoneyActivity extends BaseActivity {

    private TextView moneyTv;

    TextView descTv;
    TextView editDescTv;

    private EditText moneyEdit;
    KeyboardPopupWindow keyboardWindow;
    /**
     * Becomes true at the first onWindowFocusChanged call and stays true; the focus listener
     * drives the custom keyboard only after that.
     */
    private boolean hasWindowFocus = false;

    /**
     * Amount as saved: trimmed, checked to be positive, with a trailing dot removed.
     */
    private String amountText;
    /**
     * Description from the text dialog, at most 10 characters; written to preferences only when
     * not empty.
     */
    String description;

    private void bindClickListeners() {
        // The custom keyboard is dismissed and the system keyboard requested so the dialog's field
        // can be typed in.
        editDescTv.setOnClickListener(v -> {
            InputTextDialog dialog = new InputTextDialog(mContext);
            dialog.setup(getString(R.string.receipt_add_desc), getString(R.string.transfer_desc_max_length_10), description, 10, (text, flag) -> {
                description = text;
                descTv.setText(description);
            });
            dialog.setConfirmButtonText(R.string.sure);
            keyboardWindow.dismiss();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
        });

        // The button takes the current skin's accent color.
        findViewById(R.id.transfer_btn).setBackgroundColor(SkinUtils.getSkin(this).getAccentColor());
        findViewById(R.id.transfer_btn).setOnClickListener(v -> {
            amountText = moneyEdit.getText().toString().trim();
            // Empty or non-positive text such as "0" or "0.0" shows a prompt and saves nothing.
            if (TextUtils.isEmpty(amountText) || Double.parseDouble(amountText) <= 0) {
                Toast.makeText(mContext, getString(R.string.transfer_input_money), Toast.LENGTH_SHORT).show();
                return;
            }
            // "25." is saved as "25".
            if (amountText.endsWith(".")) {
                amountText = amountText.replace(".", "");
            }

            // The amount key is always overwritten, but the description key is only written when
            // one exists, so an earlier saved description stays when none was entered.
            PreferenceUtils.putString(mContext, "receipt_setting_money" + coreManager.getSelf().getUserId(), amountText);
            if(!TextUtils.isEmpty(description)){
                PreferenceUtils.putString(mContext, "receipt_setting_description" + coreManager.getSelf().getUserId(), description);
            }
            finish();
        });
    }

    private void bindInputListeners() {
        // After the first window focus, focus changes go to toggleKeyboard inverted; gaining focus
        // also hides the system keyboard.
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
                // ".5" becomes "0.5" and "007" shrinks to "7" through repeated re-entrant calls;
                // "0" and "0.25" pass unchanged.
                String text = s.toString();
                if (text.startsWith(".")) {
                    moneyEdit.setText("0" + text);
                } else if (text.startsWith("0") && !text.contains(".") && text.length() > 1) {
                    moneyEdit.setText(text.substring(1, text.length()));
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
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView mTitle = findViewById(R.id.tv_title_center);
        mTitle.setText(getString(R.string.receipt_set_money));
    }

    private void initView() {
        moneyTv = findViewById(R.id.transfer_je_tv);
        moneyTv.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        descTv = findViewById(R.id.transfer_desc_tv);
        editDescTv = findViewById(R.id.transfer_edit_desc_tv);
        moneyEdit = findViewById(R.id.et_transfer);

        // The popup keyboard is anchored to the decor view and writes into moneyEdit.
        keyboardWindow = new KeyboardPopupWindow(this, getWindow().getDecorView(), moneyEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_money);
        initActionBar();
        initView();
        bindClickListeners();
        bindInputListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = true;
    }

}
