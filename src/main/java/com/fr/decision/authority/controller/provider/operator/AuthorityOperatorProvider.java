/*
 * Lets the authority system treat a new kind of object as something permissions can be set on.
 * Grants of that kind carry this provider's entity type, and the controller it builds is looked up
 * under the returned interface.
 */
package com.fr.decision.authority.controller.provider.operator;

import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Registers an authority entity kind besides directory entries: its entity type (stored on each
 * grant), its data class, the controller interface callers look it up by, and the controller.
 */
public interface AuthorityOperatorProvider<T extends BaseAuthority> {

    /**
     * Written to authorityEntityType on every grant of this kind, which keeps grants on different
     * kinds apart even when their entity ids match.
     */
    int getAuthorityEntityType();

    Class<T> getAuthorityDataClass();

    /**
     * Must be an interface: the controller is proxied under it.
     */
    Class<? extends AuthorityController<T>> getControllerInterfaceClass();

    /**
     * The personnel controller is offered to every provider, and a provider may ignore it: the
     * connection operator uses only the session.
     */
    AuthorityController<T> createAuthorityController(ControllerSession session, PersonnelController personnelController);
}
