/*
 * Routes a privilege update to the processor for the operator's carrier type. The branch taken
 * depends on whether the entity id names an external privilege type: if it does, the external
 * write runs with that type; otherwise the internal write runs.
 */
package com.fr.decision.webservice.utils.controller.impl;

import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessFactory;
import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.controller.PrivilegeController;

import java.util.List;

/**
 * Writes a carrier's privileges through the privilege processor of its carrier type: on an
 * entity of an external privilege type when the operator names one, else on an internal entity.
 */
public class DefaultPrivilegeController implements PrivilegeController {

    /**
     * The shared instance, which ControllerFactory returns for every user.
     */
    public static final DefaultPrivilegeController KEY = new DefaultPrivilegeController();

    private DefaultPrivilegeController() {
    }

    @Override
    public void updatePrivilege(String operatorId, PrivilegeOperator operator, List<AuthorityDetail> details) throws Exception {
        RoleTypePrivilegeProcessor processor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(operator.getCarrierType());
        // The processors take an array, so the list is converted once here.
        AuthorityDetail[] detailArray = details.toArray(new AuthorityDetail[0]);
        // Following the interface, the entity id carries the privilege type, so this lookup picks
        // the branch, and null means internal.
        ExternalPrivilegeType externalType = RoleTypePrivilegeProcessFactory.getExternalType(operator.getEntityId());
        if (externalType != null) {
            // The privilege id is the entity being updated; both branches pass the clear option
            // NONE and the same false flag.
            processor.updateExternalAuthority(operatorId, operator.getCarrierId(), operator.getPrivilegeId(), detailArray,
                    externalType.externalType(), UpdatePrivilegeClearOption.NONE, false);
        } else {
            processor.updateAuthority(operatorId, operator.getCarrierId(), operator.getPrivilegeId(), detailArray,
                    UpdatePrivilegeClearOption.NONE, false);
        }
    }
}
