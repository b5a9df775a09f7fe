/*
 * Turns add, update and remove by id into UnsupportedOperationException throws so these
 * controllers stay read-only; reads and remove(QueryCondition) are not overridden here.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Base of the controllers registered through an operator provider. Their authority entities are
 * rows that other controllers own (roles, users, connections), so they are read here but never
 * added, changed or removed.
 */
public abstract class BaseExternalAuthorityController<T extends BaseAuthority> extends BaseAuthorityController<T> {

    /**
     * Protected, so only subclasses construct it, passing their session up.
     */
    protected BaseExternalAuthorityController(ControllerSession session) {
        super(session);
    }

    @Override
    public void add(T authority) throws Exception {
        // getSimpleName names the concrete class, e.g. "ConnectionAuthorityControllerImpl does not
        // add authority entities".
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not add authority entities");
    }

    @Override
    public void update(T authority) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not update authority entities");
    }

    @Override
    public void remove(String id) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not remove authority entities");
    }
}
