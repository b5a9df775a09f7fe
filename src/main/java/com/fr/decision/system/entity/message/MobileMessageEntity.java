package com.fr.decision.system.entity.message;

public class MobileMessageEntity {
}
