/*
 * Keeps a static registry from expand type to TransferInternalDataBuilder and routes each call for
 * an entry to the builder of its kind. A type with no registered builder yields empty properties
 * and no dependencies, so builders must be registered before any transfer. Import lets the builder
 * set properties first, then saves the entry and notifies the cache.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfers the kind-specific part of entries (expand types 2, 3, 5) through the builder
 * registered for their expand type. Kinds without a builder carry no properties or files.
 */
public class TransferInternalDataFactory {

    /**
     * One builder per expand type; the concurrent map lets registration and lookups run on
     * different threads.
     */
    private static final Map<Integer, TransferInternalDataBuilder> BUILDERS = new ConcurrentHashMap<Integer, TransferInternalDataBuilder>();

    private TransferInternalDataFactory() {
    }

    public static void register(TransferInternalDataBuilder builder) {
        // A later builder for the same expand type replaces the earlier one.
        BUILDERS.put(builder.expandType(), builder);
    }

    /**
     * The files the entry uses, named by their last path segment.
     */
    public static List<ExportEntityRelatedResourceBean> getRelatedResources(Authority entity) {
        List<ExportEntityRelatedResourceBean> resources = new ArrayList<ExportEntityRelatedResourceBean>();
        for (TransferEntityDependencyBean dependency : buildEntityDependencies(entity)) {
            String path = dependency.getOriginPath();
            ExportEntityRelatedResourceBean resource = new ExportEntityRelatedResourceBean();
            // Takes the text after the last '/': "reports/cover/a.png" gives "a.png", and a path
            // with no '/' is kept whole because lastIndexOf returns -1.
            resource.setName(path.substring(path.lastIndexOf('/') + 1));
            resource.setPath(path);
            resources.add(resource);
        }
        return resources;
    }

    public static TransferExportEntityDataExtraPropsBean buildEntityExtraProps(Authority entity) throws Exception {
        // A null entity or unregistered type yields an empty bean, never null.
        TransferInternalDataBuilder builder = entity == null ? null : BUILDERS.get(entity.getExpandType());
        return builder == null ? new TransferExportEntityDataExtraPropsBean() : builder.buildExtraProps(entity);
    }

    public static List<TransferEntityDependencyBean> buildEntityDependencies(Authority entity) {
        TransferInternalDataBuilder builder = entity == null ? null : BUILDERS.get(entity.getExpandType());
        return builder == null ? new ArrayList<TransferEntityDependencyBean>() : builder.buildDependencies(entity);
    }

    /**
     * Puts the imported properties on the entry and saves it: added when it has no id yet,
     * updated otherwise.
     */
    public static void importEntityExtraProps(Authority entity, TransferExportEntityDataExtraPropsBean props) throws Exception {
        // No null check here, unlike the build methods: the entity must not be null.
        TransferInternalDataBuilder builder = BUILDERS.get(entity.getExpandType());
        if (builder != null) {
            builder.importExtraProps(entity, props);
        }
        // Properties are applied before this branch so the save already includes the imported
        // expand record.
        if (StringUtils.isEmpty(entity.getId())) {
            AuthorityContext.getInstance().getAuthorityController().add(entity);
        } else {
            AuthorityContext.getInstance().getAuthorityController().update(entity);
            // The expand record is written on its own only when it already carries an id, as a
            // reused home page record does.
            if (entity.getExpandDataRecord() != null && StringUtils.isNotEmpty(entity.getExpandDataRecord().getId())) {
                AuthorityContext.getInstance().getAuthorityController().updateExpandData(entity.getExpandDataRecord(), entity.getExpandType());
            }
        }
        // Runs after either save; an exception from add or update skips it.
        DecisionCacheProxy.getInstance().fireEntryChanged();
    }

    /**
     * Copies the attachments of the extracted package to their paths here.
     */
    public static void importEntityDependencies(Authority entity, List<TransferEntityDependencyBean> dependencies) {
        // The entity argument is not used; only the list is passed on.
        TransferDataFactory.transferAttachmentFile(dependencies);
    }
}
