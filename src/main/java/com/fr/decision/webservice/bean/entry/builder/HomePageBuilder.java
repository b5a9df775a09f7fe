/*
 * Builds home page entries: a HomePageBean filled from the authority's expand data record when
 * that record is a HomePageExpandRecord.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.HomePageBean;

/**
 * Home pages (expand type 2): their type and the page for each device come from the expand record.
 */
public class HomePageBuilder extends EntryBeanBuilder {

    @Override
    public int expandType() {
        return 2;
    }

    @Override
    protected EntryBean create(Authority authority) {
        HomePageBean bean = new HomePageBean();
        // instanceof is false for a null record or a record of another class. Such authorities
        // still get a bean, with type 0 and null pages.
        if (authority.getExpandDataRecord() instanceof HomePageExpandRecord) {
            HomePageExpandRecord record = (HomePageExpandRecord) authority.getExpandDataRecord();
            // A null record type leaves homePageType at 0 instead of failing on toInteger, while
            // the pages are still copied.
            if (record.getType() != null) {
                bean.setHomePageType(record.getType().toInteger());
            }
            bean.setPcHomePage(record.getPcHomePage());
            bean.setMobileHomePage(record.getMobileHomePage());
            bean.setPadHomePage(record.getPadHomePage());
        }
        return bean;
    }
}
