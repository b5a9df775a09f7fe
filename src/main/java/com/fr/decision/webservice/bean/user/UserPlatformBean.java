/*
 * Plain properties describing the user counts of one product type. Nothing here computes or checks
 * them, so whoever builds the bean must keep them consistent.
 */
package com.fr.decision.webservice.bean.user;

/**
 * The users of one product type: how many may be registered, how many there are and whether they
 * may be edited freely.
 */
public class UserPlatformBean {

    private int userType;
    private int registerTotal;
    /**
     * A long, unlike the int registerTotal, so the two counts have different ranges; editOpen
     * defaults to false.
     */
    private long availableTotal;
    private boolean editOpen;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRegisterTotal() {
        return registerTotal;
    }

    public void setRegisterTotal(int registerTotal) {
        this.registerTotal = registerTotal;
    }

    public long getAvailableTotal() {
        return availableTotal;
    }

    public void setAvailableTotal(long availableTotal) {
        this.availableTotal = availableTotal;
    }

    public boolean isEditOpen() {
        return editOpen;
    }

    public void setEditOpen(boolean editOpen) {
        this.editOpen = editOpen;
    }
}
