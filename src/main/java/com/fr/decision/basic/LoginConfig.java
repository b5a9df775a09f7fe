package com.fr.decision.basic;

public class LoginConfig {
}
