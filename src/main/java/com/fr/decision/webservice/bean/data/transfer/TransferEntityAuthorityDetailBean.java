/*
 * Holds one privilege as a value that no setter can change after construction, so its hash stays
 * fixed while it sits in a hash map or set.
 */
package com.fr.decision.webservice.bean.data.transfer;

import java.util.Objects;

/**
 * An exported privilege of an entity: the entity's name and type, the privilege type and value.
 * Equal beans group the records holding the same privilege.
 */
public class TransferEntityAuthorityDetailBean {

    private String entityName;
    private int entityType;
    private int privilegeType;
    private int privilegeValue;

    public TransferEntityAuthorityDetailBean() {
    }

    public TransferEntityAuthorityDetailBean(String entityName, int entityType, int privilegeType, int privilegeValue) {
        this.entityName = entityName;
        this.entityType = entityType;
        this.privilegeType = privilegeType;
        this.privilegeValue = privilegeValue;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getEntityType() {
        return entityType;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public int getPrivilegeValue() {
        return privilegeValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransferEntityAuthorityDetailBean)) {
            return false;
        }
        TransferEntityAuthorityDetailBean other = (TransferEntityAuthorityDetailBean) o;
        return Objects.equals(entityName, other.entityName) && entityType == other.entityType
                && privilegeType == other.privilegeType && privilegeValue == other.privilegeValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityName, entityType, privilegeType, privilegeValue);
    }
}
