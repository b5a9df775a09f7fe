// Replacement for the framework's upload check: the file's first bytes must fit its extension.
package com.fr.security;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class FileInspector {

    private static final byte[] ZIP = {0x50, 0x4B, 0x03, 0x04};
    private static final byte[] OLE = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    private static final int TEXT_PROBE = 4096;

    /**
     * xlsx: a zip; xls: an OLE2 file; txt, csv and xml: no NUL byte in the first 4 KB. Any other extension fails.
     */
    public boolean checkFileType(InputStream in, String extension) throws IOException {
        String ext = extension == null ? "" : extension.toLowerCase();
        byte[] head = new byte[TEXT_PROBE];
        int n = IOUtils.read(in, head);
        if ("xlsx".equals(ext)) {
            return startsWith(head, n, ZIP);
        }
        if ("xls".equals(ext)) {
            return startsWith(head, n, OLE);
        }
        if ("txt".equals(ext) || "csv".equals(ext) || "xml".equals(ext)) {
            for (int i = 0; i < n; i++) {
                if (head[i] == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean startsWith(byte[] head, int n, byte[] magic) {
        if (n < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if (head[i] != magic[i]) {
                return false;
            }
        }
        return true;
    }
}
