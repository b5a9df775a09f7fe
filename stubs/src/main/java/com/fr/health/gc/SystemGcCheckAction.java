// Replacement for the health checker's GC check: an action run on every round of the garbage-collection check.
package com.fr.health.gc;

public interface SystemGcCheckAction {

    void check();
}
