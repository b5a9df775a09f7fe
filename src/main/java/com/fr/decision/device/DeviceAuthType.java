/*
 * Two states for a bound device: let in, or not yet.
 */
package com.fr.decision.device;

/**
 * Whether a bound mobile device has been let in by an administrator.
 */
public enum DeviceAuthType {
    Authorized, Unauthorized
}
