/*
 * Shared base of the login and logout audit records. It keeps ip, user name, roles and creation
 * time, and its generic submit passes a subclass instance to the metric registry.
 */
package com.fr.decision.record;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fr.intelli.record.MetricRegistry;

/**
 * An audit record of a login or logout: from where, who, with which roles. Built records are
 * submitted at once.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
abstract class LogInOutMessage {

    private final String ip;
    private final String username;
    private final String roles;
    private final long time = System.currentTimeMillis();

    LogInOutMessage(String ip, String username, String roles) {
        this.ip = ip;
        this.username = username;
        this.roles = roles;
    }

    /**
     * Generic so that each subclass's build can return its own type without a cast.
     */
    static <T extends LogInOutMessage> T submit(T message) {
        MetricRegistry.getMetric().submit(message);
        return message;
    }
}
