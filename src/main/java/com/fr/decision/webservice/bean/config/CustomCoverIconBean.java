package com.fr.decision.webservice.bean.config;

public class CustomCoverIconBean {
}
