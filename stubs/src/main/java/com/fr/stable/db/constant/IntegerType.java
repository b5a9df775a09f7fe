// Replacement for the framework's integer-valued type marker.
package com.fr.stable.db.constant;

import java.io.Serializable;

public interface IntegerType extends Serializable {

    int toInteger();
}
