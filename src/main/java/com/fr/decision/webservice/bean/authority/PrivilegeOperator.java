/*
 * Bean for a privilege request that names carriers and entities by a single id or an id list,
 * together with their types and a privilege id. Besides plain accessors, it joins every non-null
 * field into one string for a script-injection check.
 */
package com.fr.decision.webservice.bean.authority;

import java.util.ArrayList;
import java.util.List;

/**
 * A privilege request: the carriers (users, department-posts, roles of carrierType) and the
 * entities (of entityType) it is about; privilegeId is the id of the privilege bean being saved.
 */
public class PrivilegeOperator {

    private String carrierId;
    /**
     * Id lists start empty, not null, so even an omitted list appears in the joined string as [].
     */
    private List<String> carrierIds = new ArrayList<String>();
    private String carrierType;
    private String entityId;
    private List<String> entityIds = new ArrayList<String>();
    private String entityType;
    private String privilegeId;

    public PrivilegeOperator() {
    }

    /**
     * This constructor sets only the single ids, the carrier type and privilegeId. The lists stay
     * empty, and entityType stays null.
     */
    public PrivilegeOperator(String carrierId, String entityId, String privilegeId, String carrierType) {
        this.carrierId = carrierId;
        this.entityId = entityId;
        this.privilegeId = privilegeId;
        this.carrierType = carrierType;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public List<String> getCarrierIds() {
        return carrierIds;
    }

    public void setCarrierIds(List<String> carrierIds) {
        this.carrierIds = carrierIds;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<String> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * privilegeId has no setter; within this class, only the four-argument constructor assigns it.
     */
    public String getPrivilegeId() {
        return privilegeId;
    }

    /**
     * Every text the request carries, joined, for checking against script injection.
     */
    public String getFieldValueString() {
        StringBuilder sb = new StringBuilder();
        // Fields are visited in a fixed order, and each non-null one is followed by a space, with
        // lists in their toString form. For example, carrierId u1 and carrierType user with the
        // rest left as default give "u1 [] user [] ".
        for (Object value : new Object[]{carrierId, carrierIds, carrierType, entityId, entityIds, entityType, privilegeId}) {
            if (value != null) {
                sb.append(value).append(' ');
            }
        }
        // The result is empty only when every field, lists included, is null.
        return sb.toString();
    }
}
