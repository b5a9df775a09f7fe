/*
 * Raised when adding a user fails on its product type, with a localized message fetched per
 * instance and code 21300301.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class AddUserProductTypeException extends IntelligenceRuntimeException {

    public AddUserProductTypeException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Add_User_Product_Type"));
    }

    @Override
    public String errorCode() {
        return "21300301";
    }
}
