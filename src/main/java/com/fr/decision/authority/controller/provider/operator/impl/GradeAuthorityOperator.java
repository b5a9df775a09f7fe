/*
 * Registers grade authority as an authority kind. GradeAuthority is the data class,
 * GradeAuthorityController is the lookup interface, and GradeAuthorityControllerImpl does the
 * work.
 */
package com.fr.decision.authority.controller.provider.operator.impl;

import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.controller.GradeAuthorityControllerImpl;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.provider.operator.AuthorityOperatorProvider;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Delegated administration: grants on dep roles and custom roles that let a user manage them.
 */
public class GradeAuthorityOperator implements AuthorityOperatorProvider<GradeAuthority> {

    @Override
    public int getAuthorityEntityType() {
        // Taken from the implementation's own constant, so the stored entity type and the
        // controller can never disagree.
        return GradeAuthorityControllerImpl.AUTH_TYPE;
    }

    @Override
    public Class<GradeAuthority> getAuthorityDataClass() {
        return GradeAuthority.class;
    }

    @Override
    public Class<GradeAuthorityController> getControllerInterfaceClass() {
        // The interface, so the controller can be proxied under it.
        return GradeAuthorityController.class;
    }

    @Override
    public AuthorityController<GradeAuthority> createAuthorityController(ControllerSession session, PersonnelController personnelController) {
        // Unlike the connection operator, this one passes the personnel controller on to its
        // controller along with the session.
        return new GradeAuthorityControllerImpl(session, personnelController);
    }
}
