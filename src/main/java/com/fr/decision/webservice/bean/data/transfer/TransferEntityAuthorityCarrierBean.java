/*
 * Holds a privilege holder that must be found again on the importing server, identified by a plain
 * name plus its name path rather than by its id.
 */
package com.fr.decision.webservice.bean.data.transfer;

/**
 * A carrier of an exported privilege, by name and name path so it can be found on another server;
 * id and fullNameValid are set when it is found.
 */
public class TransferEntityAuthorityCarrierBean {

    private String id;
    private String name;
    private String[] fullName;
    private boolean fullNameValid;

    public TransferEntityAuthorityCarrierBean() {
    }

    /**
     * Leaves id null and fullNameValid false; only the setters change them once a matching holder
     * is located.
     */
    public TransferEntityAuthorityCarrierBean(String name, String[] fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getFullName() {
        return fullName;
    }

    public void setFullName(String[] fullName) {
        this.fullName = fullName;
    }

    public boolean isFullNameValid() {
        return fullNameValid;
    }

    public void setFullNameValid(boolean fullNameValid) {
        this.fullNameValid = fullNameValid;
    }
}
