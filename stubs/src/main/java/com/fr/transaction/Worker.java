// Replacement for the framework's configuration write: the change and the configurations it touches.
package com.fr.transaction;

import com.fr.config.Configuration;

public interface Worker {

    void run();

    Class<? extends Configuration>[] targets();
}
