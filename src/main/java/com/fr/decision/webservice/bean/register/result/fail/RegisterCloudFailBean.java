/*
 * Maps known cloud failure messages to a localized reason. buildSpecInfo compares the message to
 * each constant's text ignoring case. On a match, it pairs the given message with the text looked
 * up for that constant's reason key.
 */
package com.fr.decision.webservice.bean.register.result.fail;

import com.fr.locale.InterProviderFactory;

public class RegisterCloudFailBean {

    /**
     * The cloud failure messages that have a reason of their own.
     */
    public enum CloudFailErrorMsg {
        CONNECT_FAILED("connect failed", "Fine-Dec_Connect_Failed"),
        LICENSE_EXPIRED("license expired", "Fine-Dec_Failed_License_Expired");

        private final String message;
        private final String reasonKey;

        CloudFailErrorMsg(String message, String reasonKey) {
            this.message = message;
            this.reasonKey = reasonKey;
        }

        /**
         * The reason for a known message (any letter case), or null.
         */
        public static RegisterLocalPairInfo buildSpecInfo(String message) {
            for (CloudFailErrorMsg msg : values()) {
                if (msg.message.equalsIgnoreCase(message)) {
                    // Keeps the caller's message rather than the constant's, so "Connect Failed"
                    // comes back in its own letter case.
                    return new RegisterLocalPairInfo(message, InterProviderFactory.getFrontProvider().getLocText(msg.reasonKey));
                }
            }
            // This is also the result for a null message, since equalsIgnoreCase returns false for
            // null.
            return null;
        }
    }
}
