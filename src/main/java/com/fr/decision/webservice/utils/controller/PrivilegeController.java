package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;

import java.util.List;

/**
 * Writes the privileges of a carrier.
 */
public interface PrivilegeController {

    /**
     * Sets the details on one entity for the operator's carrier: the operator holds the carrier
     * id, the privilege type (an internal or external privilege type id) as entity id, the entity
     * id as privilege id, and the carrier type.
     */
    void updatePrivilege(String operatorId, PrivilegeOperator operator, List<AuthorityDetail> details) throws Exception;
}
