// Replacement for the framework's base of data records.
package com.fr.stable.db.data;

import java.io.Serializable;

public abstract class BaseDataRecord implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
