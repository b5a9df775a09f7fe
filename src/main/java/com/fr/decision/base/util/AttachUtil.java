/*
 * Copies stored attachments out to files, looked up by id. saveAttach writes the new attachment
 * and removes the old file when the id changes; checkImage restores a file that has gone missing.
 * Both go through write, which quietly skips an unknown id or a null path and logs any failure to
 * write.
 */
package com.fr.decision.base.util;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.IOException;

/**
 * Keeps a file copy of the attachments that settings point at.
 */
public class AttachUtil {

    private AttachUtil() {
    }

    /**
     * Writes the new attachment to newPath and deletes the old one's file; nothing when the id is unchanged.
     */
    public static void saveAttach(String newId, String oldId, String newPath, String oldPath) {
        // Equal ids mean nothing changed, so neither file is touched.
        if (ComparatorUtils.equals(newId, oldId)) {
            return;
        }
        write(newId, newPath);
        // The delete runs whatever write did, so when the new attachment was not found or failed
        // to write, neither path holds a file afterwards.
        if (oldPath != null) {
            ResourceIOUtils.delete(oldPath);
        }
    }

    /**
     * Writes the attachment to dir/name when that file is missing.
     */
    public static void checkImage(String id, String dir, String name) {
        // The path is dir, a slash, then name, so dir is expected without a trailing slash; an
        // empty id or name skips the check entirely.
        if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(name) && !ResourceIOUtils.exist(dir + "/" + name)) {
            write(id, dir + "/" + name);
        }
    }

    private static void write(String id, String path) {
        Attachment attachment = AttachmentSource.getAttachment(id);
        if (attachment == null || path == null) {
            return;
        }
        try {
            ResourceIOUtils.write(path, attachment.getBytes());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
