package com.fr.decision.system.entity;

public class LoginLockEntity {
}
