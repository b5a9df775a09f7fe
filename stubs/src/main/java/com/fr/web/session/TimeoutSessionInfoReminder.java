// Replacement for the framework's reminder that tells a client its session has ended.
package com.fr.web.session;

public interface TimeoutSessionInfoReminder {
}
