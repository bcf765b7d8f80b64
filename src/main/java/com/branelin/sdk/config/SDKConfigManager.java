/*
 * Reads the SDK's settings from the app manifest's application meta-data, keyed by each
 * ConfigName's meta-data name. getConfig returns the raw text. getString and getBoolean add
 * defaults over it, and getBoolean also parses the text.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings: the app's manifest &lt;meta-data&gt; entries.
 */
public class SDKConfigManager {

    public enum ConfigName {
        KEY_CP_ID("branelin.cp_id"),
        KEY_GAME_ID("branelin.game_id"),
        KEY_SERVER_URL("branelin.server_url"),
        KEY_DISTRIBUTOR("branelin.distributor"),
        KEY_DISABLE_PURCHASE("branelin.disable_purchase"),
        KEY_VIVO_APPID("branelin.vivo_app_id");

        /**
         * The key under which the manifest holds this setting, for example "branelin.server_url".
         */
        private final String metaDataName;

        ConfigName(String metaDataName) {
            this.metaDataName = metaDataName;
        }
    }

    /**
     * @return the setting, or null when the manifest has none
     */
    public static String getConfig(ConfigName name, Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Android may store a meta-data value as an Integer or Boolean. String.valueOf turns
            // it back into text, so 123 comes back as "123".
            Object value = metaData == null ? null : metaData.get(name.metaDataName);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should find it, but any miss comes back as "not
            // set".
            return null;
        }
    }

    public static String getString(ConfigName name, Context context, String defaultValue) {
        String value = getConfig(name, context);
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(ConfigName name, boolean defaultValue, Context context) {
        String value = getConfig(name, context);
        // parseBoolean is true only for "true", in any case. "yes" or "1" therefore read as false,
        // while an absent setting gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
