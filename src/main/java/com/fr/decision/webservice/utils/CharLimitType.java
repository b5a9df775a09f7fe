package com.fr.decision.webservice.utils;

public enum CharLimitType {
}
