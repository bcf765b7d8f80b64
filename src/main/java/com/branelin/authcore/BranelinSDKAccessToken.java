/*
 * Holds the account id and token of a sign-in, plus the process-wide current token; only classes
 * of this package can create a token or set the current one.
 */
package com.branelin.authcore;

public class BranelinSDKAccessToken {
    /**
     * Volatile, so a token set on the main thread after sign-in is seen by readers on other
     * threads.
     */
    private static volatile BranelinSDKAccessToken current;
    private final String accountID;
    private final String token;

    BranelinSDKAccessToken(String accountID, String token) {
        this.accountID = accountID;
        this.token = token;
    }

    /**
     * @return the token of the last sign-in, or null before one
     */
    public static BranelinSDKAccessToken currentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(BranelinSDKAccessToken token) {
        current = token;
    }

    public String getAccountID() {
        return accountID;
    }

    @Override
    public String toString() {
        return "BranelinSDKAccessToken{accountID=" + accountID + ", token=" + token + "}";
    }
}
