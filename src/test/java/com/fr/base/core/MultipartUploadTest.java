/*
 * Parses a multipart body whose one file part has headers and then content, and checks the result.
 * PostParseUtils.parse must give the boundary and leave the stream at the first content byte.
 * IgnoreBytesInputStream then has to return exactly the content and withhold the closing
 * delimiter.
 */
package com.fr.base.core;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * A file upload read the way the file data set upload reads it: the part headers first, then the
 * content up to the closing boundary.
 */
public class MultipartUploadTest {

    @Test
    public void readsTheFileContentUpToTheClosingBoundary() throws Exception {
        // The inner line starts with "--" like a boundary, so reading must not stop there.
        String content = "a,b\r\n--not-the-end\r\n1,2";
        String body = "------xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n------xyz--\r\n";
        InputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        ParseResult result = PostParseUtils.parse(in, null);
        // The reported boundary is the opening line without its CRLF.
        assertEquals("------xyz", result.getBoundary());
        // The end marker is CRLF plus the boundary plus "--", which here is 13 bytes: 2, then 9,
        // then 2.
        InputStream file = new IgnoreBytesInputStream(in, ("\r\n" + result.getBoundary() + "--").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 7-byte buffer is smaller than the 13-byte marker, so the marker spans reads and has to
        // be matched across buffer edges.
        byte[] buffer = new byte[7];
        int n;
        while ((n = file.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The marker and the CRLF after it must both be absent from the output.
        assertEquals(content, new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
