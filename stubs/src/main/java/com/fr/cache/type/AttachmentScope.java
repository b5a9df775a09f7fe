// Replacement for the attachment store's scopes.
package com.fr.cache.type;

public enum AttachmentScope {
    DEFAULT
}
