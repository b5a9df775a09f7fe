// Replacement for the attachment store's attachment: a file under the home folder's attachment folder.
package com.fr.cache;

import com.fr.io.utils.ResourceIOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class Attachment {

    private final String id;
    private final String path;

    Attachment(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getID() {
        return id;
    }

    /**
     * The attachment's path relative to the home folder.
     */
    public String getPath() {
        return path;
    }

    /**
     * The attachment's content; none when its file is gone.
     */
    public byte[] getBytes() {
        InputStream in = ResourceIOUtils.read(path);
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
