/*
 * The one URL home page type, value 1; fromInteger finds it only after registerHomePageType.
 */
package com.fr.decision.authority.base.constant.type.homepage;

/**
 * A home page given by a URL.
 */
public class HomePageUrlType extends HomePageType {

    public static final HomePageUrlType TYPE = new HomePageUrlType();

    private HomePageUrlType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }
}
