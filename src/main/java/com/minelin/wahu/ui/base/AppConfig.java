/*
 * Builds every server endpoint once from the server address by plain string concatenation, so the
 * address must end in a slash: with "srv/", walletInfoUrl becomes "srv/wallet/info", but without
 * the slash it would be "srvwallet/info". RequestUrls keeps one instance and rebuilds it when the
 * address changes.
 */
package com.minelin.wahu.ui.base;

/**
 * The URLs of the app's server, each the server address (ending in "/") and a path.
 */
public class AppConfig {

    /**
     * Final and public, so RequestUrls can compare it with a requested address to decide whether
     * this instance still matches.
     */
    public final String serverAddress;

    public String walletTokenUrl;
    public String walletInfoUrl;
    public String realNameAuthUrl;
    public String walletTransferUrl;
    public String bankCardCheckUrl;
    public String sendPayCodeUrl;
    public String bankPayConfirmUrl;
    public String getSecurityQuestionList;
    public String setSecurityQuestions;
    public String receiptPayUrl;
    public String avatarUrl;

    public AppConfig(String serverAddress) {
        this.serverAddress = serverAddress;
        walletTokenUrl = serverAddress + "wallet/token";
        walletInfoUrl = serverAddress + "wallet/info";
        realNameAuthUrl = serverAddress + "wallet/realName";
        walletTransferUrl = serverAddress + "wallet/transfer";
        bankCardCheckUrl = serverAddress + "bank/cardCheck";
        sendPayCodeUrl = serverAddress + "bank/sendPayCode";
        bankPayConfirmUrl = serverAddress + "bank/payConfirm";
        getSecurityQuestionList = serverAddress + "question/list";
        setSecurityQuestions = serverAddress + "question/set";
        receiptPayUrl = serverAddress + "receipt/pay";
        // Ends in a slash because AvatarHelper appends the user id directly.
        avatarUrl = serverAddress + "avatar/";
    }
}
