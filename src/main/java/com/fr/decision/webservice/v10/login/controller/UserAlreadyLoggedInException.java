/*
 * Thrown by CommonAuthenticController.verifySingleLoginStatus. It carries a localized message and
 * the fixed error code returned by errorCode.
 */
package com.fr.decision.webservice.v10.login.controller;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Under single login that refuses later logins, the user is already logged in elsewhere.
 */
public class UserAlreadyLoggedInException extends IntelligenceRuntimeException {

    public UserAlreadyLoggedInException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Already_Logged_In"));
    }

    @Override
    public String errorCode() {
        return "21300214";
    }
}
