package com.mopub.common;

/**
 * Settings a game may hand to an ad network when loading; the networks here take none.
 */
public interface MediationSettings {
}
