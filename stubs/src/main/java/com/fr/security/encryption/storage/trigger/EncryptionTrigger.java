// Replacement for the framework's storage encryption trigger: a part that keeps secrets under the storage encryption.
package com.fr.security.encryption.storage.trigger;

public interface EncryptionTrigger {
}
