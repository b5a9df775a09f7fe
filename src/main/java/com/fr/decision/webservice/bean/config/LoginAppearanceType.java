package com.fr.decision.webservice.bean.config;

public enum LoginAppearanceType {
}
