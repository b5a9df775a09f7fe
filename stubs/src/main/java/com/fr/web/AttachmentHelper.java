// Replacement for the framework's image attachment helper: encodes the image and stores it as an attachment.
package com.fr.web;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.type.AttachmentScope;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AttachmentHelper {

    private AttachmentHelper() {
    }

    /**
     * Stores the image, encoded in the format (e.g. "png"), as a new attachment.
     */
    public static Attachment addAttachment(BufferedImage image, String format, int width, int height,
                                           AttachmentScope scope) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No image writer for " + format);
        }
        return AttachmentSource.addAttachment(format, out.toByteArray(), width, height, scope);
    }
}
