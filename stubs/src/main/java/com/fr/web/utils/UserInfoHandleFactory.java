// Replacement for the framework's holder of the user detail source that templates read.
package com.fr.web.utils;

public class UserInfoHandleFactory {

    private static volatile UserDetailInfo handler;

    private UserInfoHandleFactory() {
    }

    public static void registerUserInfoHandler(UserDetailInfo userDetailInfo) {
        handler = userDetailInfo;
    }

    /**
     * The registered source, or null before one is registered.
     */
    public static UserDetailInfo getUserInfoHandler() {
        return handler;
    }
}
