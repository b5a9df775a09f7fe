package com.fr.decision.webservice.bean.user;

public enum UserAvailableFilter {
}
