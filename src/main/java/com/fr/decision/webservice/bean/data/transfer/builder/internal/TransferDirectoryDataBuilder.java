/*
 * Directories take every default from the base builder: no extra properties and only the
 * cover-image dependency.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

/**
 * Directories (expand type 3).
 */
public class TransferDirectoryDataBuilder extends TransferInternalDataBuilder {

    @Override
    public int expandType() {
        return 3;
    }
}
