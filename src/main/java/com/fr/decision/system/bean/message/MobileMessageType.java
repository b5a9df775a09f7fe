package com.fr.decision.system.bean.message;

public enum MobileMessageType {
}
