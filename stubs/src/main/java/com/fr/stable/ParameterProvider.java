// Replacement for the framework's parameter interface: a named value.
package com.fr.stable;

public interface ParameterProvider {

    String getName();

    Object getValue();
}
