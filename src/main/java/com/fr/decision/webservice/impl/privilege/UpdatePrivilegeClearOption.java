/*
 * Immutable pair of flags that update calls hand to the authority controllers. In
 * ExternalPrivilegeType every update passes the child-node flag, and only the department-post
 * update also passes the child-department flag.
 */
package com.fr.decision.webservice.impl.privilege;

/**
 * What setting a privilege also clears: the same privilege set on the entity's child nodes, and
 * (for department carriers) the one set on child departments.
 */
public class UpdatePrivilegeClearOption {

    /**
     * Shared option that clears nothing.
     */
    public static final UpdatePrivilegeClearOption NONE = new UpdatePrivilegeClearOption(false, false);

    private final boolean clearChildNodeAuth;
    private final boolean clearChildDepAuth;

    public UpdatePrivilegeClearOption(boolean clearChildNodeAuth, boolean clearChildDepAuth) {
        this.clearChildNodeAuth = clearChildNodeAuth;
        this.clearChildDepAuth = clearChildDepAuth;
    }

    public boolean isClearChildNodeAuth() {
        return clearChildNodeAuth;
    }

    public boolean isClearChildDepAuth() {
        return clearChildDepAuth;
    }
}
