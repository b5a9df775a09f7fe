package com.fr.decision.config;

public class UserRemindConfig {
}
