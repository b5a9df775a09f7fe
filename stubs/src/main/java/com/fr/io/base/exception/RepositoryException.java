// Replacement for the resource repository's error: a repository could not be offered.
package com.fr.io.base.exception;

public class RepositoryException extends Exception {

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
