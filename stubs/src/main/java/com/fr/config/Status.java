// Replacement for the framework's display status of a configuration field.
package com.fr.config;

public enum Status {
    SHOW, HIDE
}
