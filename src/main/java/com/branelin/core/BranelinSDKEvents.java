/*
 * Turns the game's custom events and the SDK's info and error events into JMData events. It adds
 * the module to the parameters, and for errors the error fields as well.
 */
package com.branelin.core;

import com.base.log.JMData;
import com.branelin.core.info.BranelinSDKError;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's custom events and the SDK's own info and error events, sent through JMData.
 */
public class BranelinSDKEvents {

    public static void logCustomEvent(String event, Map<String, String> params) {
        JMData.onEvent(event, params);
    }

    public static void logSDKInfo(String event, BranelinSDKModuleInfo moduleInfo) {
        logSDKInfo(event, null, moduleInfo);
    }

    public static void logSDKInfo(String event, Map<String, ?> params, BranelinSDKModuleInfo moduleInfo) {
        JMData.onEvent(event, withModule(params, moduleInfo));
    }

    public static void logSDKError(String event, Map<String, ?> params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        Map<String, Object> values = withModule(params, moduleInfo);
        // Error fields likewise replace parameters of the same name; a null error adds none.
        if (error != null) {
            values.put("errorCode", error.getCode());
            values.put("errorMessage", error.getMessage());
            values.put("errorDomain", error.getDomain());
        }
        JMData.onEvent(event, values);
    }

    private static Map<String, Object> withModule(Map<String, ?> params, BranelinSDKModuleInfo moduleInfo) {
        // A new map, so the caller's map is not changed. Module keys are put after the parameters
        // and replace any with the same name; for example, {sku=x} with ("sdk", "purchase") gives
        // {sku=x, module=sdk, subModule=purchase}.
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        if (moduleInfo != null) {
            values.put("module", moduleInfo.getModule());
            values.put("subModule", moduleInfo.getSubModule());
        }
        return values;
    }
}
