/*
 * Registers data-connection privileges as the external type named "connection", stored by
 * ConnectionAuthorityController and logged under the data connection module. It keeps the base
 * scope and scopeRecords, so every record of that controller counts as a connection privilege.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.ConnectionAuthorityController;
import com.fr.decision.authority.controller.provider.operator.impl.ConnectionAuthority;
import com.fr.decision.authority.data.BaseAuthority;

/**
 * Privileges on data connections.
 */
public class ConnectionAuthPrivilegeType extends ExternalPrivilegeType {

    /**
     * Single shared instance, since the private constructor prevents others from being made.
     */
    public static final ConnectionAuthPrivilegeType KEY = new ConnectionAuthPrivilegeType();

    private ConnectionAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "connection";
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Data_Connection";
    }

    @Override
    public String externalPrivilegeDetailLocaleKey() {
        return "Dec-Authority_Data_Connection_Detail";
    }

    @Override
    public String getModule() {
        return "Dec-Module-Data_Connection";
    }

    @Override
    public Class<? extends BaseAuthority> externalClass() {
        return ConnectionAuthority.class;
    }

    @Override
    protected Class<? extends AuthorityController> controllerClass() {
        return ConnectionAuthorityController.class;
    }
}
