// Replacement for the framework's prepare step: runs on every activator before any start().
package com.fr.module.extension;

public interface Prepare {

    void prepare();
}
