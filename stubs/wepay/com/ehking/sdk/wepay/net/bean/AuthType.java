/*
 * Stand-in for the wallet SDK's business types (see WalletPay).
 */
package com.ehking.sdk.wepay.net.bean;

public enum AuthType {
    ACCESS_CARDlIST,
    TRANSFER
}
