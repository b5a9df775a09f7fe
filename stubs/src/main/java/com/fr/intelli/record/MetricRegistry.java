// Replacement for the framework's audit record registry: records are written to the log.
package com.fr.intelli.record;

public class MetricRegistry {

    private static final Metric METRIC = new Metric();

    private MetricRegistry() {
    }

    public static Metric getMetric() {
        return METRIC;
    }
}
