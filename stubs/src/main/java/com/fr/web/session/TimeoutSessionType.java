// Replacement for the framework's reasons a session ended.
package com.fr.web.session;

public enum TimeoutSessionType {
    DEFAULT, ADMIN_DELETE, INTELLI_RELEASE, LIFECYCLE_END
}
