/*
 * Mutable holder for a receipt to pay, filled field by field through setters, with every value
 * kept as a String.
 */
package com.minelin.wahu.bean;

/**
 * A receipt to pay: who receives, and a fixed money (empty when the payer types it).
 */
public class Receipt {

    private String userId;
    private String userName;
    /**
     * As text, the amount passes on unparsed, and an empty value stays distinct from a number; a
     * caller must parse it before any arithmetic.
     */
    private String money;
    private String description;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
