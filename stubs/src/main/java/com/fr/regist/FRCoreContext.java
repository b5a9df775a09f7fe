// Stand-in for the licence holder: the licence it hands out always refuses.
package com.fr.regist;

public class FRCoreContext {

    private static final License LICENSE = new License();

    private FRCoreContext() {
    }

    public static License getLicense() {
        return LICENSE;
    }
}
