// Replacement for the framework's registry of storage encryption triggers.
package com.fr.security.encryption.storage.trigger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EncryptionTriggerManager {

    private static final EncryptionTriggerManager INSTANCE = new EncryptionTriggerManager();

    private final List<EncryptionTrigger> triggers = new CopyOnWriteArrayList<EncryptionTrigger>();

    private EncryptionTriggerManager() {
    }

    public static EncryptionTriggerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the trigger once; registering it again changes nothing.
     */
    public void register(EncryptionTrigger trigger) {
        if (!triggers.contains(trigger)) {
            triggers.add(trigger);
        }
    }
}
