/*
 * Tests how TransferDataFactory dispatches export and import to the registered TransferDataBuilder
 * whose acceptEntityType matches. A stub Builder accepts only type 9 and exports data only for the
 * id "e1". Its importData records each received entity id in imported and returns one result per
 * bean. The registry is static, so reset runs after every test to keep one test's builder from
 * carrying into the next.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The factory hands export and import to the builder registered for the entity type.
 */
public class TransferDataFactoryTest {

    /**
     * An instance field: the inner Builder appends to this test's own list, in the order
     * importData receives the beans.
     */
    private final List<String> imported = new ArrayList<String>();

    @After
    public void reset() {
        // The factory's registry is static. Clearing it stops a builder registered here from
        // answering in a later test.
        TransferDataFactory.reset();
    }

    @Test
    public void exportsThroughTheBuilderOfTheType() throws Exception {
        TransferDataFactory.register(new Builder());

        // With both flags on, the package holds the single authority and two dependencies. One
        // comes from exportEntityDependencies and one from exportExcelDependencies.
        TransferExportDataBean full = TransferDataFactory.buildExportData("e1", 9, true, true);
        assertEquals("report", full.getData().getName());
        assertEquals(1, full.getAuthorities().size());
        assertEquals(2, full.getDependencies().size());

        // With both flags off, authorities are null and only one dependency remains.
        TransferExportDataBean plain = TransferDataFactory.buildExportData("e1", 9, false, false);
        assertNull(plain.getAuthorities());
        assertEquals(1, plain.getDependencies().size());

        // exportEntityData returns null for any id other than "e1", and the factory then returns
        // null for the whole package.
        assertNull(TransferDataFactory.buildExportData("gone", 9, true, true));
        // No registered builder accepts type 8, so nothing is exported.
        assertNull(TransferDataFactory.buildExportData("e1", 8, true, true));
    }

    @Test
    public void importsEachTypeThroughItsBuilder() {
        TransferDataFactory.register(new Builder());
        // The type 8 bean matches no builder and is skipped. The two type 9 beans reach
        // importData, giving 2 results, in their original order.
        List<TransferImportResultBean> results = TransferDataFactory.importWholeData(new TransferImportDisplayDataBean[]{
                display(9, "a"), display(8, "x"), display(9, "b")});
        assertEquals(2, results.size());
        assertEquals(Arrays.asList("a", "b"), imported);
    }

    private static TransferImportDisplayDataBean display(int type, String localId) {
        TransferImportDisplayDataBean bean = new TransferImportDisplayDataBean(type);
        // The second argument, the local id, is what importData later sees as getEntityId, as the
        // check against imported shows.
        bean.setEntityFullPath(new TransferImportDataValidBean("path/" + localId, localId, false));
        bean.setExportData(new TransferExportDataBean());
        return bean;
    }

    /**
     * An inner class, not static, so it can write to imported.
     */
    private class Builder implements TransferDataBuilder {

        @Override
        public boolean acceptEntityType(int type) {
            return type == 9;
        }

        @Override
        public List<ExportEntityRelatedResourceBean> getRelatedResources(String entityId) {
            return new ArrayList<ExportEntityRelatedResourceBean>();
        }

        @Override
        public TransferExportEntityDataBean exportEntityData(String entityId) {
            // Only the name "report" is checked. The other constructor values are arbitrary.
            return "e1".equals(entityId) ? new TransferExportEntityDataBean(entityId, "p", "report", 1, 7, "a.cpt", 1) : null;
        }

        @Override
        public TransferExportEntityDataExtraPropsBean exportDataExtraProps(String entityId) {
            return new TransferExportEntityDataExtraPropsBean();
        }

        @Override
        public List<TransferEntityAuthoritiesBean> exportEntityAuthorities(String entityId) {
            return Collections.singletonList(new TransferEntityAuthoritiesBean());
        }

        @Override
        public List<TransferEntityDependencyBean> exportEntityDependencies(String entityId) {
            List<TransferEntityDependencyBean> dependencies = new ArrayList<TransferEntityDependencyBean>();
            dependencies.add(new TransferEntityDependencyBean());
            return dependencies;
        }

        @Override
        public List<TransferEntityDependencyBean> exportExcelDependencies(String entityId) {
            return Collections.singletonList(new TransferEntityDependencyBean());
        }

        @Override
        public TransferImportDisplayDataBean buildImportData(TransferExportDataBean data) {
            // importWholeData in this test never calls this method, so its fixed type has no
            // effect here.
            return new TransferImportDisplayDataBean(9);
        }

        @Override
        public List<TransferImportResultBean> importData(List<TransferImportEntityBean> beans) {
            // Returns one result per received bean, carrying its import id and entity type. The
            // number of results therefore equals the number of beans routed to this builder.
            List<TransferImportResultBean> results = new ArrayList<TransferImportResultBean>();
            for (TransferImportEntityBean bean : beans) {
                imported.add(bean.getEntityId());
                results.add(new TransferImportResultBean(bean.getImportId(), bean.getEntityType()));
            }
            return results;
        }
    }
}
