/*
 * Links keep all base defaults, adding no properties and only the cover-image dependency.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

/**
 * Links (expand type 5); their address travels in the common data as the path.
 */
public class TransferLinkDataBuilder extends TransferInternalDataBuilder {

    @Override
    public int expandType() {
        return 5;
    }
}
