// Replacement for the framework's filter interface.
package com.fr.stable;

public interface Filter<T> {

    boolean accept(T object);
}
