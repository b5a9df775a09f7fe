package com.fr.decision.basic;

public enum SingleLoginMode {
}
