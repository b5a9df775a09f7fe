/*
 * A singleton template auth type with integer value 1, which is its key in the TemplateAuthType
 * registry.
 */
package com.fr.decision.webservice.impl.template;

/**
 * A template opens for whoever gives its password.
 */
public class PasswordTemplateAuthType extends TemplateAuthType {

    private static final long serialVersionUID = 1L;

    public static final PasswordTemplateAuthType TYPE = new PasswordTemplateAuthType();

    /**
     * The constructor is private, so TYPE is the sole instance.
     */
    private PasswordTemplateAuthType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }
}
