/*
 * Holds the signed-in user's profile and wallet state. CoreManager fills it by parsing the JSON
 * stored under login_user with fastjson, which matches JSON keys to these setters. Screens read it
 * through coreManager.getSelf(), which hands out one shared instance, so a setter call here is
 * seen by every screen.
 */
package com.minelin.wahu.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The signed-in user. bankInfo is the bound card: sign_no, bank_name and bank_card_no.
 */
public class User {

    private String userId;
    private String nickName;
    private String phone;
    private String walletId;
    private String merchantId;
    /**
     * A double; WxPayBlance formats it to two decimal places for display.
     */
    private double balance;
    /**
     * Null when no card is bound, which BankListActivity shows as its no-card text; its fields are
     * read by key with getString, so a missing key gives null.
     */
    private JSONObject bankInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public JSONObject getBankInfo() {
        return bankInfo;
    }

    public void setBankInfo(JSONObject bankInfo) {
        this.bankInfo = bankInfo;
    }
}
