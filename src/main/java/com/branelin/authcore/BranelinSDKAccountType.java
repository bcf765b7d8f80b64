package com.branelin.authcore;

/**
 * Stored and sent by name() and read back with valueOf. Renaming a constant makes a stored type
 * throw on the next Unknow sign-in.
 */
public enum BranelinSDKAccountType {
    /** The account type that signed in last; a device sign-in when there is none. */
    Unknow,
    /** Signs in with the device's id. */
    Device
}
