package com.renlalio.trident.app;

/**
 * The signed-in account as the analytics senders see it: the account key set after login and
 * the account type set after sign-up. Held by TridentMainApplication.accountSession.
 */
public class AccountSession {

    private String account;
    private String libreAccountType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLibreAccountType() {
        return libreAccountType;
    }

    public void setLibreAccountType(String libreAccountType) {
        this.libreAccountType = libreAccountType;
    }
}
