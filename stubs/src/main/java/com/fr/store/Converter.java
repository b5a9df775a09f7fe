// Replacement for the framework's state hub alias maker: names under which a stored value is also found.
package com.fr.store;

public interface Converter<T> {

    String[] createAlias(T content);
}
