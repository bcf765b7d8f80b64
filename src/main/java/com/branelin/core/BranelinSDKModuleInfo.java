package com.branelin.core;

/**
 * The part of the SDK an event comes from, e.g. ("sdk", "purchase").
 */
public class BranelinSDKModuleInfo {
    private final String module;
    private final String subModule;

    /**
     * Events carry both values as module and subModule.
     */
    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }
}
