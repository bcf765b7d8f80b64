package com.mopub.nativeads;

/**
 * This is the only value, so failures reported with this enum cannot be told apart.
 */
public enum NativeErrorCode {
    /** The settings hold no native ad unit of that id. */
    INVALID_RESPONSE
}
