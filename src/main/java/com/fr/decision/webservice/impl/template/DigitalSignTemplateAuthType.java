/*
 * A singleton template auth type whose integer value, 2, is the key the TemplateAuthType registry
 * stores it under.
 */
package com.fr.decision.webservice.impl.template;

/**
 * A template opens for a request signed with the platform's digital signature.
 */
public class DigitalSignTemplateAuthType extends TemplateAuthType {

    private static final long serialVersionUID = 1L;

    public static final DigitalSignTemplateAuthType TYPE = new DigitalSignTemplateAuthType();

    /**
     * The constructor is private so TYPE stays the only instance.
     */
    private DigitalSignTemplateAuthType() {
    }

    @Override
    public int toInteger() {
        return 2;
    }
}
