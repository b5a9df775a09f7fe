// Replacement for the framework's ordered set.
package com.fr.stable;

import java.util.LinkedHashSet;

public class ListSet<E> extends LinkedHashSet<E> {
}
