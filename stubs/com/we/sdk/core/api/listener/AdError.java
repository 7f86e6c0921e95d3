// Stand-in for the mediation host's ad error (com.we.sdk.core): a code and a chain of messages.
package com.we.sdk.core.api.listener;

public class AdError {
    private final String mCode;
    private final StringBuilder mMessage = new StringBuilder();

    private AdError(String code) {
        mCode = code;
    }

    public static AdError INTERNAL_ERROR() {
        return new AdError("INTERNAL_ERROR");
    }

    public static AdError INVALID_REQUEST() {
        return new AdError("INVALID_REQUEST");
    }

    /** Adds a message and returns this error, so that calls chain. */
    public AdError appendError(String message) {
        if (mMessage.length() > 0) {
            mMessage.append(", ");
        }
        mMessage.append(message);
        return this;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
