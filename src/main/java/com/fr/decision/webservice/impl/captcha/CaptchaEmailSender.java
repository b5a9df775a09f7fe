/*
 * Captcha sender that mails the code and matches users by their email field; once registered it is
 * found under the type "email".
 */
package com.fr.decision.webservice.impl.captcha;

import com.fr.base.EmailManager;
import com.fr.locale.InterProviderFactory;

/**
 * Mails the captcha through the configured SMTP server.
 */
public class CaptchaEmailSender extends CaptchaSender {

    @Override
    protected String getType() {
        return "email";
    }

    @Override
    protected String getReceiverField() {
        return "email";
    }

    @Override
    public void sendCaptcha(String receiver, String captcha) throws Exception {
        // The subject is a fixed localized text, the captcha is the argument of the localized body
        // text, and any failure from send propagates.
        EmailManager.getInstance().send(receiver,
                InterProviderFactory.getProvider().getLocText("Dec-Captcha_Email_Subject"),
                InterProviderFactory.getProvider().getLocText("Dec-Captcha_Email_Content", captcha));
    }
}
