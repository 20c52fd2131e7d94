package com.minelin.wahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.minelin.wahu.bean.EventTransfer;
import com.minelin.wahu.bean.message.ChatMessage;
import com.minelin.wahu.pay.ReceiptPayMoneyActivity;
import com.minelin.wahu.pay.ReceiptSetMoneyActivity;
import com.minelin.wahu.pay.TransferMoneyActivity;
import com.minelin.wahu.ui.me.redpacket.ChangePayPasswordActivity;
import com.minelin.wahu.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends AppTestCase {

    private static final String FIXED_RECEIPT = "{\"userId\":\"10002\",\"userName\":\"小王\",\"money\":\"8.8\",\"description\":\"餐费\"}";
    private static final String OPEN_RECEIPT = "{\"userId\":\"10002\",\"userName\":\"小王\"}";

    private EventTransfer transferred;

    public void onEvent(EventTransfer event) {
        transferred = event;
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Pays on the screen's button with the pay password, and waits for the server's answer. */
    private static void pay(Activity screen, String toast) {
        screen.findViewById(R.id.transfer_btn).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        expectToast(toast, () -> ((TextView) password.findViewById(R.id.pay_password_et)).setText("123456"));
    }

    @Test
    public void receiptAmountFromTheKeypadAndDescriptionAreSavedForTheUser() {
        ReceiptSetMoneyActivity screen = start(ReceiptSetMoneyActivity.class);
        expectToast("请输入金额", () -> screen.findViewById(R.id.transfer_btn).performClick());

        screen.findViewById(R.id.et_transfer).performClick();
        ViewGroup keys = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{0, 1, 9, 11, 9}) {
            keys.getChildAt(key).performClick();
        }
        assertEquals("12.", text(screen, R.id.et_transfer));
        screen.findViewById(R.id.transfer_edit_desc_tv).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        ((TextView) description.findViewById(R.id.input_text_et)).setText("生日快乐");
        description.findViewById(R.id.input_confirm_btn).performClick();
        assertEquals("生日快乐", text(screen, R.id.transfer_desc_tv));

        screen.findViewById(R.id.transfer_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("12", PreferenceUtils.getString(context, "receipt_setting_money" + USER_ID, null));
        assertEquals("生日快乐", PreferenceUtils.getString(context, "receipt_setting_description" + USER_ID, null));
    }

    @Test
    public void receiptIsPaidAtItsFixedOrTypedAmountAndClosesWhenPaid() {
        ReceiptPayMoneyActivity fixed = start(ReceiptPayMoneyActivity.class, new Intent().putExtra("RECEIPT_ORDER", FIXED_RECEIPT));
        assertEquals("￥8.8", text(fixed, R.id.fixed_money_tv));
        pay(fixed, "支付未完成：￥8.8");
        assertFalse(fixed.isFinishing());

        ReceiptPayMoneyActivity typed = start(ReceiptPayMoneyActivity.class, new Intent().putExtra("RECEIPT_ORDER", OPEN_RECEIPT));
        setText(typed, R.id.et_transfer, "0");
        expectToast("请输入金额", () -> typed.findViewById(R.id.transfer_btn).performClick());
        setText(typed, R.id.et_transfer, "5");
        pay(typed, "支付未完成：￥5");
        server.setPaid(true);
        pay(typed, "支付成功");
        assertTrue(typed.isFinishing());
    }

    @Test
    public void transferIsPaidThroughTheWalletAndToldInChat() throws InterruptedException {
        submitRealName(realNameForm());
        TransferMoneyActivity transfer = start(TransferMoneyActivity.class,
                new Intent().putExtra("userId", "10002").putExtra("nickName", "小王"));
        expectToast("请输入金额", () -> transfer.findViewById(R.id.transfer_btn).performClick());
        setText(transfer, R.id.et_transfer, "12.5");
        setText(transfer, R.id.transfer_desc_tv, "午饭");
        expectToast("TRANSFER CANCEL", () -> transfer.findViewById(R.id.transfer_btn).performClick());
        assertFalse(transfer.isFinishing());

        Thread.sleep(1000); // ActionGuard refuses a repeat within a second
        WalletPay.Companion.getInstance().setResultCode("SUCCESS");
        EventBus.getDefault().register(this);
        try {
            transfer.findViewById(R.id.transfer_btn).performClick();
            await("the transfer", transfer::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
            WalletPay.Companion.getInstance().setResultCode("CANCEL");
        }
        ChatMessage message = transferred.getChatMessage();
        assertEquals(29, message.getType());
        assertEquals("12.5", message.getContent());
        assertEquals("午饭", message.getFilePath());
        assertFalse(message.getObjectId().isEmpty());
    }

    @Test
    public void payScreensSendAUserWithoutPayPasswordToSetOne() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isPayPasswordSet" + USER_ID, false).commit();
        Activity[] screens = {
                start(ReceiptPayMoneyActivity.class, new Intent().putExtra("RECEIPT_ORDER", FIXED_RECEIPT)),
                start(TransferMoneyActivity.class, new Intent().putExtra("userId", "10002").putExtra("nickName", "小王"))};
        for (Activity screen : screens) {
            assertOpened(ChangePayPasswordActivity.class, screen);
            assertTrue(screen.isFinishing());
        }
    }
}
