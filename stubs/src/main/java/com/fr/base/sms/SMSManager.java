// Stand-in for the paid SMS platform, which cannot be had here: it always answers unpaid.
package com.fr.base.sms;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SMSManager {

    private static final SMSManager INSTANCE = new SMSManager();
    private static final String UNPAID = "unpaid";
    private static final String UNPAID_MESSAGE = "The SMS service is not paid for.";

    private SMSManager() {
    }

    public static SMSManager getInstance() {
        return INSTANCE;
    }

    /**
     * Unpaid: the SMS function is never supported.
     */
    public boolean isSMSFuncSupport() {
        return false;
    }

    /**
     * The account of an unpaid service: its status, no templates and no signs.
     */
    public Map<String, Object> getAccountInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("status", UNPAID);
        return info;
    }

    /**
     * Sends nothing; answers with the unpaid status and its message.
     */
    public JSONObject sendTestSMS(String mobile) {
        JSONObject answer = new JSONObject();
        answer.put("status", UNPAID);
        answer.put("msg", UNPAID_MESSAGE);
        return answer;
    }

    /**
     * Sends nothing; answers as sendTestSMS does.
     */
    public JSONObject send(String mobile, String templateKey, Map<String, String> parameters) {
        return sendTestSMS(mobile);
    }
}
