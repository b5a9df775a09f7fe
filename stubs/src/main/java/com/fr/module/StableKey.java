// Replacement for the framework's module key: names a mutable whose values are Ts.
package com.fr.module;

public interface StableKey<T> {
}
