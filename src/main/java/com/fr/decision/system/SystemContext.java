package com.fr.decision.system;

public class SystemContext {
}
