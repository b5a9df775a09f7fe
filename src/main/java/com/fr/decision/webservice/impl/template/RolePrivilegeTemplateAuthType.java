/*
 * A singleton template auth type with integer value 0, which is its key in the TemplateAuthType
 * registry.
 */
package com.fr.decision.webservice.impl.template;

/**
 * A template opens for the users whose roles hold view privilege on its entry.
 */
public class RolePrivilegeTemplateAuthType extends TemplateAuthType {

    private static final long serialVersionUID = 1L;

    public static final RolePrivilegeTemplateAuthType TYPE = new RolePrivilegeTemplateAuthType();

    /**
     * The constructor is private, keeping TYPE as the one instance.
     */
    private RolePrivilegeTemplateAuthType() {
    }

    @Override
    public int toInteger() {
        return 0;
    }
}
