package com.minelin.wahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.minelin.wahu.bean.User;
import com.minelin.wahu.ui.base.CoreManager;
import com.minelin.wahu.ui.me.redpacket.WxPayBlance;
import com.minelin.wahu.ui.pay.BankListActivity;
import com.minelin.wahu.ui.pay.BindCardActivity;
import com.minelin.wahu.ui.pay.CheckBankCardActivity;
import com.minelin.wahu.ui.pay.MyWalletActivity;
import com.minelin.wahu.ui.pay.RealNameActivity;
import com.minelin.wahu.ui.pay.RechargeActivity;

import java.util.Locale;

import org.junit.Test;

public class WalletTest extends AppTestCase {

    @Test
    public void balanceRowShowsTheSignedInUsersBalance() {
        MyWalletActivity wallet = start(MyWalletActivity.class);
        wallet.findViewById(R.id.my_purse_rl).performClick();
        WxPayBlance balance = start(WxPayBlance.class, assertOpened(WxPayBlance.class, wallet));
        assertEquals("￥12.50", text(balance, R.id.plain_content_tv));
    }

    @Test
    public void realNameRowOpensRealNameVerification() {
        MyWalletActivity wallet = start(MyWalletActivity.class);
        wallet.findViewById(R.id.realname_auth_rl).performClick();
        assertOpened(RealNameActivity.class, wallet);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void bankCardsNeedRealNameThenOpenTheWalletsCardList() {
        MyWalletActivity wallet = start(MyWalletActivity.class);
        expectToast("请先实名认证！", () -> wallet.findViewById(R.id.my_bankcard_rl).performClick());
        assertOpened(RealNameActivity.class, wallet);

        submitRealName(realNameForm());
        MyWalletActivity verified = start(MyWalletActivity.class);
        // The wallet SDK stand-in answers with the business it was evoked for.
        expectToast("ACCESS_CARDlIST CANCEL", () -> verified.findViewById(R.id.my_bankcard_rl).performClick());
    }

    @Test
    public void realNameSubmitOpensTheWalletWhoseMaskedDetailsShowNext() {
        RealNameActivity form = realNameForm();
        expectToast("姓名不能为空！", () -> form.findViewById(R.id.bind_bt).performClick());
        setText(form, R.id.username_et, "张三");
        setText(form, R.id.usercard_et, "11010519491231002X");
        setText(form, R.id.phonenum_et, "12345678901");
        expectToast("手机号码有误", () -> form.findViewById(R.id.bind_bt).performClick());
        submitRealName(form);

        // The balance is read the same in a locale whose decimal separator is a comma (Robolectric
        // restores the default locale after each test).
        Locale.setDefault(Locale.GERMANY);
        RealNameActivity verified = start(RealNameActivity.class);
        await("the verified details", () -> verified.findViewById(R.id.al_username_et) != null);
        assertEquals("*三", text(verified, R.id.al_username_et));
        assertEquals("1101**********002X", text(verified, R.id.al_usercard_et));
        User self = new CoreManager(verified, null).getSelf();
        assertEquals("W" + USER_ID, self.getWalletId());
        assertEquals("M10001", self.getMerchantId());
        assertEquals(0, self.getBalance(), 0);
    }

    @Test
    public void cardCheckGoesOnWithADebitCardOnly() {
        CheckBankCardActivity check = start(CheckBankCardActivity.class);
        expectToast("银行卡号错误", () -> check.findViewById(R.id.next_bt).performClick());
        setText(check, R.id.username_et, "张三");
        setText(check, R.id.bankcard_et, "4111111111111111");
        expectToast("不支持信用卡", () -> check.findViewById(R.id.next_bt).performClick());
        setText(check, R.id.bankcard_et, "6222021234567890120");
        expectToast("银行卡号错误", () -> check.findViewById(R.id.next_bt).performClick());

        setText(check, R.id.bankcard_et, "6222021234567890128");
        check.findViewById(R.id.next_bt).performClick();
        await("BindCardActivity", () -> shadowOf(check).peekNextStartedActivity() != null);
        Intent bind = assertOpened(BindCardActivity.class, check);
        assertEquals("张三", bind.getStringExtra("username"));
        assertEquals("6222021234567890128", bind.getStringExtra("bankcard"));
    }

    @Test
    public void rechargeNeedsTheCodeAndClosesOnlyWhenPaid() {
        submitRealName(realNameForm());
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("money", "0.29"));
        assertEquals("工商银行(1234)", text(recharge, R.id.bankinfo_tv));
        recharge.findViewById(R.id.bankinfo_rl).performClick();
        assertFalse(assertOpened(BankListActivity.class, recharge).getBooleanExtra("isShowAdd", true));

        // With no code sent there is no order number, and the server refuses the request.
        expectToast("签名错误", () -> recharge.findViewById(R.id.recharge_bt).performClick());
        Button send = recharge.findViewById(R.id.send_again_btn);
        send.performClick();
        await("the send button counting down", () -> !send.isEnabled());
        setText(recharge, R.id.auth_code_edit, "123456");
        expectToast("支付未完成", () -> recharge.findViewById(R.id.recharge_bt).performClick());
        assertFalse(recharge.isFinishing());

        server.setPaid(true);
        expectToast("支付成功", () -> recharge.findViewById(R.id.recharge_bt).performClick());
        assertTrue(recharge.isFinishing());
        RealNameActivity verified = start(RealNameActivity.class);
        await("the wallet's balance", () -> verified.findViewById(R.id.al_username_et) != null);
        assertEquals(0.29, new CoreManager(verified, null).getSelf().getBalance(), 1e-9);
    }
}
