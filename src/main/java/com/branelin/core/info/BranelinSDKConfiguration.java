package com.branelin.core.info;

/**
 * What the game tells SDKInit: the game's version.
 */
public class BranelinSDKConfiguration {
    private final String version;

    /**
     * SDKInit logs this version.
     */
    public BranelinSDKConfiguration(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
