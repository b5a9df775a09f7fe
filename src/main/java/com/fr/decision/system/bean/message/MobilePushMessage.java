package com.fr.decision.system.bean.message;

public class MobilePushMessage {
}
