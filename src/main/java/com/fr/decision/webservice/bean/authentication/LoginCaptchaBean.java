package com.fr.decision.webservice.bean.authentication;

public class LoginCaptchaBean {
}
