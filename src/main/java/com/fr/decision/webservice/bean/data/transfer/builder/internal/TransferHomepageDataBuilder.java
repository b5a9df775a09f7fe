/*
 * Carries a home page's expand record across servers as a map of extra properties. Both directions
 * go through TransferInternalDataBuilders: export asks it for an entry's data to read its name
 * path, and import wraps a name path in a bare export bean and asks which local entry matches. The
 * four keys below are shared by buildExtraProps and importExtraProps, so renaming one stops the
 * other from reading it.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.base.constant.type.homepage.HomePageEntryType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferInternalDataBuilders;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Home pages (expand type 2): their type and the page of each device travel as properties. The
 * entries an entry-type page shows travel as their full names and come back as the local ids.
 */
public class TransferHomepageDataBuilder extends TransferInternalDataBuilder {

    /**
     * Stored as HomePageType.toInteger() and read back through HomePageType.fromInteger.
     */
    private static final String TYPE = "homePageType";
    private static final String PC = "pcHomePage";
    private static final String MOBILE = "mobileHomePage";
    private static final String PAD = "padHomePage";

    @Override
    public int expandType() {
        return 2;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean buildExtraProps(Authority entity) throws Exception {
        TransferExportEntityDataExtraPropsBean bean = new TransferExportEntityDataExtraPropsBean();
        // A record of another class, or none at all, exports an empty property map.
        if (entity.getExpandDataRecord() instanceof HomePageExpandRecord) {
            HomePageExpandRecord record = (HomePageExpandRecord) entity.getExpandDataRecord();
            Map<String, Object> props = bean.getProperties();
            // A null type is left out, so on import the target record keeps the type it already
            // had.
            if (record.getType() != null) {
                props.put(TYPE, record.getType().toInteger());
            }
            props.put(PC, exportPage(record, record.getPcHomePage()));
            props.put(MOBILE, exportPage(record, record.getMobileHomePage()));
            props.put(PAD, exportPage(record, record.getPadHomePage()));
        }
        return bean;
    }

    /**
     * Updates the entity's own record when it has one, so an overwritten home page keeps it.
     */
    @Override
    public void importExtraProps(Authority entity, TransferExportEntityDataExtraPropsBean props) throws Exception {
        if (props == null) {
            return;
        }
        Map<String, Object> values = props.getProperties();
        HomePageExpandRecord record = entity.getExpandDataRecord() instanceof HomePageExpandRecord
                ? (HomePageExpandRecord) entity.getExpandDataRecord() : new HomePageExpandRecord();
        // Number accepts Integer, Long or Double from whatever parsed the package; a missing or
        // non-numeric value leaves the type unchanged.
        if (values.get(TYPE) instanceof Number) {
            record.setType(HomePageType.fromInteger(((Number) values.get(TYPE)).intValue()));
        }
        // The pages, unlike the type, are always overwritten: a missing key sets that page to
        // null.
        record.setPcHomePage(importPage(values.get(PC)));
        record.setMobileHomePage(importPage(values.get(MOBILE)));
        record.setPadHomePage(importPage(values.get(PAD)));
        entity.expandDataRecord(record);
    }

    /**
     * An entry's full name, as the entries' own export gives it; other pages as they are.
     */
    private static Object exportPage(HomePageExpandRecord record, String page) throws Exception {
        // If the lookup returns null the stored id is exported unchanged. Example: an entry with
        // full name {"Reports","Sales"} exports as the list [Reports, Sales].
        TransferExportEntityDataBean entry = record.getType() == HomePageEntryType.TYPE && StringUtils.isNotEmpty(page)
                ? new TransferInternalDataBuilders().exportEntityData(page) : null;
        return entry == null ? page : Arrays.asList(entry.getFullName());
    }

    /**
     * A full name becomes the id of the local entry of that name, as the entries' own import
     * finds it ("" when there is none); other values stay as they are.
     */
    private static String importPage(Object value) throws Exception {
        // A list marks a name path; a plain string, such as a page of another type, passes through
        // toString, and null stays null.
        if (!(value instanceof List)) {
            return value == null ? null : value.toString();
        }
        // Only fullName is set; the other fields keep their defaults, so the lookup has just the
        // name path to go on.
        TransferExportEntityDataBean entry = new TransferExportEntityDataBean();
        entry.setFullName(((List<?>) value).toArray(new String[0]));
        TransferExportDataBean data = new TransferExportDataBean();
        data.setData(entry);
        return new TransferInternalDataBuilders().buildImportData(data).getEntityFullPath().getImportDataId();
    }
}
