/*
 * Mutable holder of two independent cluster flags, open and running, both false until set.
 */
package com.fr.decision.webservice.v10.cluster;

public class ClusterStatus {

    private boolean open;
    private boolean running;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
