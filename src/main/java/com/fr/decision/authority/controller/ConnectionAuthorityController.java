package com.fr.decision.authority.controller;

import com.fr.decision.authority.controller.provider.operator.impl.ConnectionAuthority;

/**
 * Authorities on the named data connections: who may manage which connection.
 */
public interface ConnectionAuthorityController extends AuthorityController<ConnectionAuthority> {
}
