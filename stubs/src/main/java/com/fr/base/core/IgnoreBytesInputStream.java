// Replacement for the framework's bounded stream: reads until a given byte sequence, which it leaves out.
package com.fr.base.core;

import java.io.IOException;
import java.io.InputStream;

public class IgnoreBytesInputStream extends InputStream {

    private final InputStream in;
    private final byte[] stop;
    /**
     * The next stop.length bytes of the source, a ring starting at start.
     */
    private final int[] window;
    private int start;
    private int size;
    private boolean ended;

    public IgnoreBytesInputStream(InputStream in, byte[] stop) {
        this.in = in;
        this.stop = stop.clone();
        this.window = new int[Math.max(stop.length, 1)];
    }

    @Override
    public int read() throws IOException {
        if (ended) {
            return -1;
        }
        while (size < window.length) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            window[(start + size++) % window.length] = b;
        }
        if (size == 0 || (size == stop.length && matches())) {
            ended = true;
            return -1;
        }
        int b = window[start];
        start = (start + 1) % window.length;
        size--;
        return b;
    }

    private boolean matches() {
        for (int i = 0; i < stop.length; i++) {
            if (window[(start + i) % window.length] != (stop[i] & 0xff)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int count = 0;
        int b;
        while (count < length && (b = read()) >= 0) {
            buffer[offset + count++] = (byte) b;
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
