// Replacement for the attachment store's attachment: a file under the home folder's attachment folder.
package com.fr.cache;

import com.fr.io.utils.ResourceIOUtils;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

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
        try (InputStream in = ResourceIOUtils.read(path)) {
            return in == null ? new byte[0] : IOUtils.toByteArray(in);
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
