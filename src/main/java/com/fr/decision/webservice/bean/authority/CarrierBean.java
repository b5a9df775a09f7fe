/*
 * Immutable pair of a carrier and its privilege bean. The carrier is typed Object, so any bean
 * fits and readers must know its actual type.
 */
package com.fr.decision.webservice.bean.authority;

/**
 * A carrier (a user or a department-post) with its privileges.
 */
public class CarrierBean {

    private Object carrier;
    private PrivilegeBean privilege;

    public CarrierBean(Object carrier, PrivilegeBean privilege) {
        this.carrier = carrier;
        this.privilege = privilege;
    }

    public Object getCarrier() {
        return carrier;
    }

    public PrivilegeBean getPrivilege() {
        return privilege;
    }
}
