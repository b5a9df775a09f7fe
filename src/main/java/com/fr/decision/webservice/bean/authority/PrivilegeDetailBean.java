/*
 * Plain bean of one privilege, held as a type number and a value number.
 */
package com.fr.decision.webservice.bean.authority;

/**
 * One privilege: its type and value, as numbers.
 */
public class PrivilegeDetailBean {

    private int privilegeType;
    private int privilegeValue;

    /**
     * The no-argument form leaves both numbers at 0 for the setters to fill later.
     */
    public PrivilegeDetailBean() {
    }

    public PrivilegeDetailBean(int privilegeType, int privilegeValue) {
        this.privilegeType = privilegeType;
        this.privilegeValue = privilegeValue;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public void setPrivilegeType(int privilegeType) {
        this.privilegeType = privilegeType;
    }

    public int getPrivilegeValue() {
        return privilegeValue;
    }

    public void setPrivilegeValue(int privilegeValue) {
        this.privilegeValue = privilegeValue;
    }
}
