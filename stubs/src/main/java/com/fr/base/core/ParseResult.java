// Replacement for the framework's multipart header result: the boundary line of the body.
package com.fr.base.core;

public class ParseResult {

    private final String boundary;

    public ParseResult(String boundary) {
        this.boundary = boundary;
    }

    /**
     * The first line of the body, the leading "--" included.
     */
    public String getBoundary() {
        return boundary;
    }
}
