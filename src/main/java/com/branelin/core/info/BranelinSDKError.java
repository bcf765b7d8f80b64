package com.branelin.core.info;

/**
 * An error of the SDK: a code, a message, the domain it comes from (the SDK client or a server)
 * and, where there is one, its cause.
 */
public class BranelinSDKError {
    private final int code;
    private final String message;
    private final String domain;
    /**
     * No getter returns the cause; toString shows it.
     */
    private final Throwable cause;

    private BranelinSDKError(Builder builder) {
        code = builder.code;
        message = builder.message;
        domain = builder.domain;
        cause = builder.cause;
    }

    /**
     * The code is the one field every error has. Codes used here are 10001 for a missing setting
     * and 10002 for a sign-in network failure; server codes are kept as they come.
     */
    public static Builder newBuilder(int code) {
        return new Builder(code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * @return the text to show a player
     */
    public String getClientMessage() {
        // Message "LoginNetworkError" with code 10002 gives "LoginNetworkError (10002)". A null
        // message shows as "null".
        return message + " (" + code + ")";
    }

    @Override
    public String toString() {
        // The cause is added only when one was set.
        return "BranelinSDKError{code=" + code + ", message=" + message + ", domain=" + domain
                + (cause == null ? "" : ", cause=" + cause) + "}";
    }

    /**
     * Message, domain and cause stay null unless set.
     */
    public static class Builder {
        private final int code;
        private String message;
        private String domain;
        private Throwable cause;

        private Builder(int code) {
            this.code = code;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public BranelinSDKError build() {
            return new BranelinSDKError(this);
        }
    }
}
