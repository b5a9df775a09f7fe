/*
 * An immutable pair of two strings, the message and the failure reason. The constructor sets both
 * once and the getters read them.
 */
package com.fr.decision.webservice.bean.register.result.fail;

/**
 * A cloud failure message paired with the reason shown for it.
 */
public class RegisterLocalPairInfo {

    private final String message;
    private final String failedReason;

    public RegisterLocalPairInfo(String message, String failedReason) {
        this.message = message;
        this.failedReason = failedReason;
    }

    public String getMessage() {
        return message;
    }

    public String getFailedReason() {
        return failedReason;
    }
}
