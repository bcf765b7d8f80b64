package com.mopub.mobileads;

/**
 * Why an ad did not load or play. An adapter may replace the message with its network's own.
 */
public enum MoPubErrorCode {
    NO_FILL(1, "No ad to serve."),
    INTERNAL_ERROR(2, "The ad could not be served from the SDK's current state."),
    UNSPECIFIED(3, "Unspecified error."),
    ADAPTER_INITIALIZATION_SUCCESS(4, "The network is initialised."),
    ADAPTER_CONFIGURATION_ERROR(5, "The network's configuration is wrong.");

    private final int intCode;
    private String message;

    MoPubErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    /**
     * Enum constants are single shared instances, so a changed message appears in every later
     * toString of that constant, everywhere in the process.
     */
    public void modifyMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
