/*
 * Chooses how an entry is opened from its expand type and serves it on the servlet response.
 * fromInteger maps the type to one of three shared, stateless handlers. The caller then passes the
 * entry's authority, request and response to entryPreview, which either writes the response or
 * throws.
 */
package com.fr.decision.webservice.v10.entry.preview;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.exception.entry.EntryNotExistException;
import com.fr.general.CommonIOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Opens an entry for viewing: a link sends the browser to its address, a file is sent as it is
 * stored (only inside the resources: no ".."). Other kinds cannot be opened.
 */
public abstract class BaseEntryPreview {

    private static final BaseEntryPreview LINK = new BaseEntryPreview() {
        @Override
        public void entryPreview(Authority authority, HttpServletRequest req, HttpServletResponse res) throws Exception {
            // An empty path has nowhere to redirect to, so the entry counts as missing.
            if (StringUtils.isEmpty(authority.getPath())) {
                throw new EntryNotExistException();
            }
            res.sendRedirect(authority.getPath());
        }
    };

    private static final BaseEntryPreview FILE = new BaseEntryPreview() {
        @Override
        public void entryPreview(Authority authority, HttpServletRequest req, HttpServletResponse res) throws Exception {
            String path = authority.getPath();
            // All four checks run before anything is written, so empty paths, paths holding "..",
            // missing resources and directories end in the same not-exist error.
            if (StringUtils.isEmpty(path) || path.contains("..") || !ResourceIOUtils.exist(path) || ResourceIOUtils.isDirectory(path)) {
                throw new EntryNotExistException();
            }
            // The type is guessed from the file name only, so "a.html" is sent as text/html, and a
            // name with no known extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(path);
            res.setContentType(type == null ? "application/octet-stream" : type);
            // Try-with-resources closes the resource stream even when copying fails; the response
            // stream is not closed here.
            try (InputStream in = ResourceIOUtils.read(path)) {
                CommonIOUtils.copyBinaryTo(in, res.getOutputStream());
            }
        }
    };

    private static final BaseEntryPreview NONE = new BaseEntryPreview() {
        @Override
        public void entryPreview(Authority authority, HttpServletRequest req, HttpServletResponse res) {
            throw new UnsupportedOperationException("Entries of type " + authority.getExpandType() + " cannot be opened");
        }
    };

    /**
     * Links are type 5, files type 1.
     */
    public static BaseEntryPreview fromInteger(int expandType) {
        // Any other value, negative ones included, goes to NONE, whose call throws
        // UnsupportedOperationException naming the type.
        switch (expandType) {
            case 5:
                return LINK;
            case 1:
                return FILE;
            default:
                return NONE;
        }
    }

    public abstract void entryPreview(Authority authority, HttpServletRequest req, HttpServletResponse res) throws Exception;
}
