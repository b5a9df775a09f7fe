/*
 * Marks a dependency as one carrying an attachment: both constructors set the inherited
 * containsAttach flag to true, and the three-argument one also fills the origin and export paths
 * before keeping the attachment id.
 */
package com.fr.decision.webservice.bean.data.transfer;

/**
 * An attachment an exported entity depends on.
 */
public class TransferAttachmentDependencyBean extends TransferEntityDependencyBean {

    private String attachmentId;

    public TransferAttachmentDependencyBean() {
        setContainsAttach(true);
    }

    public TransferAttachmentDependencyBean(String originPath, String exportPath, String attachmentId) {
        // Delegating first sets the attachment flag, so every instance has it before the paths are
        // filled.
        this();
        setOriginPath(originPath);
        setExportPath(exportPath);
        this.attachmentId = attachmentId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }
}
