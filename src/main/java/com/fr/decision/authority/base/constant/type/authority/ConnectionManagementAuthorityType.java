/*
 * The one ConnectionManagementAuthorityType, value 4; fromInteger(4) finds it only after it is
 * passed to registerAuthorityType.
 */
package com.fr.decision.authority.base.constant.type.authority;

/**
 * Managing data connections.
 */
public class ConnectionManagementAuthorityType extends AuthorityType {

    public static final ConnectionManagementAuthorityType TYPE = new ConnectionManagementAuthorityType();

    private ConnectionManagementAuthorityType() {
    }

    @Override
    public int toInteger() {
        return 4;
    }
}
