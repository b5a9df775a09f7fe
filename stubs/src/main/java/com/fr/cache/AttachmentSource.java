// Replacement for the attachment store: attachments are files under the home folder's "assets/attach" folder,
// named by their id and type.
package com.fr.cache;

import com.fr.cache.type.AttachmentScope;
import com.fr.io.utils.ResourceIOUtils;

import java.io.IOException;
import java.util.UUID;

public class AttachmentSource {

    static final String FOLDER = "assets/attach";

    private AttachmentSource() {
    }

    public static Attachment addAttachment(String type, byte[] bytes, int width, int height, AttachmentScope scope) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        String path = FOLDER + "/" + id + "." + type;
        ResourceIOUtils.write(path, bytes);
        return new Attachment(id, path);
    }

    /**
     * The attachment with that id, or null when there is none.
     */
    public static Attachment getAttachment(String id) {
        if (id == null || !id.matches("[0-9a-zA-Z]+")) {
            return null;
        }
        for (String name : ResourceIOUtils.list(FOLDER)) {
            if (name.startsWith(id + ".")) {
                return new Attachment(id, FOLDER + "/" + name);
            }
        }
        return null;
    }
}
