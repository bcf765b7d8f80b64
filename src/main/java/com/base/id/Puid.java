package com.base.id;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

import java.util.UUID;

/**
 * One id per install: made on the first call and kept across runs.
 */
public class Puid {
    private static final String KEY = "branelin_puid";

    /**
     * Synchronized so that two first calls cannot each make and store a different id.
     */
    public static synchronized String getPuid(Context context) {
        String puid = PreferencesUtil.getString(context, KEY);
        if (puid == null) {
            // 32 hex characters: the UUID without its four dashes.
            puid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtil.putString(context, KEY, puid);
        }
        return puid;
    }
}
