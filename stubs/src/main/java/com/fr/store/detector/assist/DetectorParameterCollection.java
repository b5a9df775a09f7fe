// Replacement for the state service detector's parameters: open, store type and connection settings.
package com.fr.store.detector.assist;

import java.util.Map;

public interface DetectorParameterCollection {

    boolean isOpen();

    void setOpen(boolean open);

    String getSystem();

    void setSystem(String system);

    Map<String, Object> getConfig();

    void setConfig(Map<String, Object> config);
}
