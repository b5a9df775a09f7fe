/*
 * Holds one on/off flag, which is false until setOpen(true) runs.
 */
package com.fr.decision.webservice.bean.mobile.device.binding;

public class DeviceConfigBean {

    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
