package com.branelin.sdk.login;

import com.branelin.sdk.login.account.CommonAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The current account and who wants to know when a sign-in finishes.
 */
public class CommonLoginManager {
    private static final CommonLoginManager instance = new CommonLoginManager();
    private final List<OnLoginFinishedListener> listeners = new ArrayList<>();
    private volatile CommonAccount currentAccount;

    public interface OnLoginFinishedListener {
        void onLoginFinished();
    }

    private CommonLoginManager() {
    }

    public static CommonLoginManager getInstance() {
        return instance;
    }

    /**
     * @return the signed-in account, or null when signed out
     */
    public CommonAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Sets the signed-in account and tells the listeners; a listener may remove itself meanwhile.
     */
    public void setCurrentAccount(CommonAccount account) {
        // Set before any listener runs, so each one sees the new account; null signs out and still
        // tells the listeners.
        currentAccount = account;
        List<OnLoginFinishedListener> toTell;
        synchronized (listeners) {
            // Copied under the lock and told outside it, so a listener can add or remove listeners
            // without a ConcurrentModificationException.
            toTell = new ArrayList<>(listeners);
        }
        for (OnLoginFinishedListener listener : toTell) {
            listener.onLoginFinished();
        }
    }

    public void addOnLoginFinishedListener(OnLoginFinishedListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeOnLoginFinishedListener(OnLoginFinishedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
