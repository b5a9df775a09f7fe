/*
 * The one entry home page type, value 2; fromInteger finds it only after registerHomePageType.
 */
package com.fr.decision.authority.base.constant.type.homepage;

/**
 * A home page that is a directory entry.
 */
public class HomePageEntryType extends HomePageType {

    public static final HomePageEntryType TYPE = new HomePageEntryType();

    private HomePageEntryType() {
    }

    @Override
    public int toInteger() {
        return 2;
    }
}
