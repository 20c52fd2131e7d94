/*
 * Dialog with a title, one text field and a confirm button. setup fills them and wires the button,
 * which trims the text, hands it to the listener and closes the dialog. setup must run before the
 * user can confirm, since until then the button has no click listener.
 */
package com.minelin.wahu.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minelin.wahu.R;

/**
 * Asks for a short text; the listener gets it when the user confirms.
 */
public class InputTextDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String text, boolean confirmed);
    }

    private final TextView titleTv;
    private final EditText inputEt;
    private final Button confirmBtn;

    public InputTextDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_input_text);
        titleTv = findViewById(R.id.input_title_tv);
        inputEt = findViewById(R.id.input_text_et);
        confirmBtn = findViewById(R.id.input_confirm_btn);
    }

    public void setup(String title, String hint, String text, int maxLength, OnTextSendListener listener) {
        titleTv.setText(title);
        inputEt.setHint(hint);
        // Replaces any filters already on the field and caps the length at maxLength; because it
        // comes first, the cap also truncates the preset text set next.
        inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputEt.setText(text);
        confirmBtn.setOnClickListener(v -> {
            // confirmed is always true on this path; the text is trimmed, so input of only spaces
            // arrives empty.
            listener.onTextSend(inputEt.getText().toString().trim(), true);
            dismiss();
        });
    }

    public void setConfirmButtonText(int resId) {
        confirmBtn.setText(resId);
    }
}
