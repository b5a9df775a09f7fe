/*
 * Kinds implement accept so GcTypeFactory.match can ask each in turn whether it claims a collector
 * name, and getName supplies the label used in logs.
 */
package com.fr.decision.system.monitor.gc.type;

/**
 * A kind of garbage collection, told apart by the name of the collector that ran it.
 */
public interface GcType {

    String getName();

    boolean accept(String collectorName);
}
