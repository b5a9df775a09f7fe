// Replacement for the framework's JSON kinds.
package com.fr.json;

public enum JSON {
    OBJECT
}
