/*
 * Registers data connections as an authority kind. Grants stored with entity type 2 refer to
 * ConnectionAuthority objects, whose ids are connection names. Callers reach them through the
 * ConnectionAuthorityController interface, which is backed by ConnectionAuthorityControllerImpl.
 */
package com.fr.decision.authority.controller.provider.operator.impl;

import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.ConnectionAuthorityController;
import com.fr.decision.authority.controller.ConnectionAuthorityControllerImpl;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.provider.operator.AuthorityOperatorProvider;
import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Connection management: grants that let a user manage named data connections.
 */
public class ConnectionAuthorityOperator implements AuthorityOperatorProvider<ConnectionAuthority> {

    /**
     * Stored as authorityEntityType on connection grants.
     */
    public static final int AUTH_TYPE = 2;

    @Override
    public int getAuthorityEntityType() {
        return AUTH_TYPE;
    }

    @Override
    public Class<ConnectionAuthority> getAuthorityDataClass() {
        return ConnectionAuthority.class;
    }

    @Override
    public Class<ConnectionAuthorityController> getControllerInterfaceClass() {
        // Returns the interface and not the implementation, because the controller is proxied
        // under the interface.
        return ConnectionAuthorityController.class;
    }

    @Override
    public AuthorityController<ConnectionAuthority> createAuthorityController(ControllerSession session, PersonnelController personnelController) {
        // The personnel controller is not passed on, so this controller is built from the session
        // alone.
        return new ConnectionAuthorityControllerImpl(session);
    }
}
