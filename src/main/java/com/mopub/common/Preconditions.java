/*
 * Argument check that throws NullPointerException when the given reference is null.
 */
package com.mopub.common;

public class Preconditions {
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
