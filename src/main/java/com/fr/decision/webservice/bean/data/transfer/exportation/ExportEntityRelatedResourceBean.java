/*
 * Names and locates one file an entity uses; TransferInternalDataFactory builds these from
 * dependency paths, taking the name as the last path segment.
 */
package com.fr.decision.webservice.bean.data.transfer.exportation;

/**
 * A resource an exportable entity uses, offered for export with it.
 */
public class ExportEntityRelatedResourceBean {

    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
