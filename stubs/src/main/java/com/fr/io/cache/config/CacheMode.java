// Replacement for the resource repository's cache modes.
package com.fr.io.cache.config;

public enum CacheMode {
    NONE, MEMORY, DISK
}
