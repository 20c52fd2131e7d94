/*
 * Keypad popup whose layout is a flat ViewGroup of Buttons: every key but the last inserts its
 * label at editText's cursor, and the last deletes the character before the cursor. showKeyboard
 * anchors it to the bottom of parent's window, and toggleKeyboard either dismisses it or shows it.
 */
package com.minelin.wahu.view.window;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.minelin.wahu.R;

/**
 * A numeric keypad that pops up at the bottom of parent and types into editText.
 */
public class KeyboardPopupWindow extends PopupWindow {

    private final View parent;

    public KeyboardPopupWindow(Context context, View parent, EditText editText) {
        super(LayoutInflater.from(context).inflate(R.layout.window_keyboard, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parent = parent;
        ViewGroup keys = (ViewGroup) getContentView();
        // The last child is always delete, so the layout's key order decides which button that is.
        int deleteKey = keys.getChildCount() - 1;
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Every child must be a Button, or this cast throws.
            Button key = (Button) keys.getChildAt(i);
            boolean delete = i == deleteKey;
            key.setOnClickListener(v -> {
                Editable text = editText.getText();
                // A negative selection start, as when the field has no selection, is treated as
                // position 0, so typing then goes to the start.
                int cursor = Math.max(editText.getSelectionStart(), 0);
                if (!delete) {
                    text.insert(cursor, key.getText());
                } else if (cursor > 0) {
                    text.delete(cursor - 1, cursor);
                }
            });
        }
    }

    public void showKeyboard() {
        // Guarded so a second call does not show the window again while it is up.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void toggleKeyboard(boolean hide) {
        if (hide) {
            dismiss();
        } else {
            showKeyboard();
        }
    }
}
