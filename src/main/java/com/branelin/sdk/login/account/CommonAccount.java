/*
 * Holds only the signed-in account's uid, which CmdRequest sends as account_id.
 */
package com.branelin.sdk.login.account;

/**
 * The signed-in account.
 */
public class CommonAccount {
    private final String uid;

    public CommonAccount(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
