/*
 * Serves as the base each entry kind extends, keyed by the number expandType returns, which
 * TransferInternalDataFactory uses to look builders up. Subclasses override only what their kind
 * needs, as the home page builder does for properties.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The part of an entry's transfer that depends on its kind: the properties beyond the common
 * data, and the files it uses. By default only the cover image, an attachment, goes along.
 */
public abstract class TransferInternalDataBuilder {

    public abstract int expandType();

    /**
     * Returns an empty property map, never null, so callers can write into it or send it as is.
     */
    public TransferExportEntityDataExtraPropsBean buildExtraProps(Authority entity) throws Exception {
        return new TransferExportEntityDataExtraPropsBean();
    }

    /**
     * Puts the imported properties on the entity before it is saved.
     */
    public void importExtraProps(Authority entity, TransferExportEntityDataExtraPropsBean props) throws Exception {
    }

    public List<TransferEntityDependencyBean> buildDependencies(Authority entity) {
        List<TransferEntityDependencyBean> dependencies = new ArrayList<TransferEntityDependencyBean>();
        // The cover id is always wrapped as one element, even when it is null.
        TransferDataFactory.importAttachmentFile(dependencies, Collections.singletonList(entity.getCoverId()));
        return dependencies;
    }
}
