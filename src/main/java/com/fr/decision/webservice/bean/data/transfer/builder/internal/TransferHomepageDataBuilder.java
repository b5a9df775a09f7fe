package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;

import java.util.Map;

/**
 * Home pages (expand type 2): their type and the page of each device travel as properties.
 */
public class TransferHomepageDataBuilder extends TransferInternalDataBuilder {

    private static final String TYPE = "homePageType";
    private static final String PC = "pcHomePage";
    private static final String MOBILE = "mobileHomePage";
    private static final String PAD = "padHomePage";

    @Override
    public int expandType() {
        return 2;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean buildExtraProps(Authority entity) {
        TransferExportEntityDataExtraPropsBean bean = new TransferExportEntityDataExtraPropsBean();
        if (entity.getExpandDataRecord() instanceof HomePageExpandRecord) {
            HomePageExpandRecord record = (HomePageExpandRecord) entity.getExpandDataRecord();
            Map<String, Object> props = bean.getProperties();
            if (record.getType() != null) {
                props.put(TYPE, record.getType().toInteger());
            }
            props.put(PC, record.getPcHomePage());
            props.put(MOBILE, record.getMobileHomePage());
            props.put(PAD, record.getPadHomePage());
        }
        return bean;
    }

    /**
     * Updates the entity's own record when it has one, so an overwritten home page keeps it.
     */
    @Override
    public void importExtraProps(Authority entity, TransferExportEntityDataExtraPropsBean props) {
        if (props == null) {
            return;
        }
        Map<String, Object> values = props.getProperties();
        HomePageExpandRecord record = entity.getExpandDataRecord() instanceof HomePageExpandRecord
                ? (HomePageExpandRecord) entity.getExpandDataRecord() : new HomePageExpandRecord();
        if (values.get(TYPE) instanceof Number) {
            record.setType(HomePageType.fromInteger(((Number) values.get(TYPE)).intValue()));
        }
        record.setPcHomePage(text(values.get(PC)));
        record.setMobileHomePage(text(values.get(MOBILE)));
        record.setPadHomePage(text(values.get(PAD)));
        entity.expandDataRecord(record);
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
