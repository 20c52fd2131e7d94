/*
 * Dialog that shows an action label and an amount and watches its password field: the moment the
 * text reaches six characters, it closes itself and passes the text to the listener. Callers set
 * the action, money and listener before showing it. With no listener, the dialog still closes and
 * the text goes nowhere.
 */
package com.minelin.wahu.ui.me.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.minelin.wahu.R;

/**
 * Asks for the 6-digit pay password of a payment; the listener gets it once all six are typed.
 */
public class PayPasswordDialog extends Dialog {

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    private final TextView actionTv;
    private final TextView moneyTv;
    private OnInputFinishListener onInputFinishListener;

    public PayPasswordDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_pay_password);
        actionTv = findViewById(R.id.pay_action_tv);
        moneyTv = findViewById(R.id.pay_money_tv);
        EditText passwordEt = findViewById(R.id.pay_password_et);
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compared with ==, so only a change that lands on exactly six fires; a paste that
                // jumps from five to seven characters passes over it.
                if (s.length() == 6) {
                    // Dismissed before the listener runs, so a listener that opens another dialog
                    // or screen does so over a closed one.
                    dismiss();
                    if (onInputFinishListener != null) {
                        onInputFinishListener.onInputFinish(s.toString());
                    }
                }
            }
        });
    }

    public void setAction(String action) {
        actionTv.setText(action);
    }

    public void setMoney(String money) {
        // Prefixes the currency sign to the text as given, without formatting, so "12.5" shows as
        // ￥12.5.
        moneyTv.setText("￥" + money);
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }
}
