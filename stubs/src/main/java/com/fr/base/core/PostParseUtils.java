// Replacement for the framework's multipart reader: reads a single-file upload up to the start of its content.
package com.fr.base.core;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PostParseUtils {

    private static final int MAX_LINE = 8192;

    private PostParseUtils() {
    }

    /**
     * Reads the boundary line and the part's header lines up to the empty line, so the stream is
     * left at the first byte of the file's content.
     */
    public static ParseResult parse(InputStream in, String charset) throws IOException {
        String encoding = charset == null ? "UTF-8" : charset;
        String boundary = readLine(in, encoding);
        if (!boundary.startsWith("--")) {
            throw new IOException("not a multipart body");
        }
        while (!readLine(in, encoding).isEmpty()) {
            // part headers: the caller takes the file name from the request, not from here
        }
        return new ParseResult(boundary);
    }

    private static String readLine(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("multipart header ended early");
            }
            if (line.size() >= MAX_LINE) {
                throw new IOException("multipart header line too long");
            }
            line.write(b);
        }
        String text = line.toString(encoding);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
