/*
 * Captcha sender that texts the code through SMSManager and finds users by their mobile field; a
 * reply whose status is not success becomes a CaptchaSendFailException.
 */
package com.fr.decision.webservice.impl.captcha;

import com.fr.base.sms.SMSManager;
import com.fr.json.JSONObject;

import java.util.Collections;

/**
 * Sends the captcha as a text message through the SMS platform.
 */
public class CaptchaSMSSender extends CaptchaSender {

    @Override
    protected String getType() {
        return "sms";
    }

    @Override
    protected String getReceiverField() {
        return "mobile";
    }

    /**
     * @throws CaptchaSendFailException when the platform does not answer "success"
     */
    @Override
    public void sendCaptcha(String receiver, String captcha) throws Exception {
        JSONObject answer = SMSManager.getInstance().send(receiver, "captcha", Collections.singletonMap("code", captcha));
        // Any status other than exactly "success", including a missing one, counts as failure, and
        // the reply's msg becomes the exception message.
        if (!"success".equals(answer.optString("status"))) {
            throw new CaptchaSendFailException(answer.optString("msg"));
        }
    }
}
