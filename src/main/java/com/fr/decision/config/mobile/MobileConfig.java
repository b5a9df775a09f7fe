/*
 * Holds the mobile settings in one shared instance, each field read and written through its own
 * getter and setter with no checks. Settings that name a proxy or server start empty. The image
 * ids start null to mean no image, and MobileUtil.getFilePath turns a null id into a null path.
 */
package com.fr.decision.config.mobile;

import com.fr.config.Configuration;

/**
 * The mobile settings: product plan, app message proxy, QR code, device binding and launch images.
 */
public class MobileConfig extends Configuration {

    private static final MobileConfig INSTANCE = new MobileConfig();

    /**
     * Product plan and device binding both start off.
     */
    private boolean productPlan = false;
    /**
     * The proxy and the QR code server name and address start empty rather than null, so readers
     * get a string without a null check.
     */
    private String appMsgProxy = "";
    private String qrcodeServerName = "";
    private String qrcodeServerUrl = "";
    /**
     * An image id left null means no image is set; setting null again clears it.
     */
    private String qrcodeImageID4FS = null;
    private boolean mobileDeviceBinding = false;
    private String phoneLaunchImgId = null;
    private String padLaunchImgId = null;

    private MobileConfig() {
    }

    /**
     * Returns the single instance built when the class loads.
     */
    public static MobileConfig getInstance() {
        return INSTANCE;
    }

    public boolean getProductPlan() {
        return productPlan;
    }

    public void setProductPlan(boolean productPlan) {
        this.productPlan = productPlan;
    }

    public String getAppMsgProxy() {
        return appMsgProxy;
    }

    public void setAppMsgProxy(String appMsgProxy) {
        this.appMsgProxy = appMsgProxy;
    }

    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    public void setQrcodeServerName(String qrcodeServerName) {
        this.qrcodeServerName = qrcodeServerName;
    }

    public String getQrcodeServerUrl() {
        return qrcodeServerUrl;
    }

    public void setQrcodeServerUrl(String qrcodeServerUrl) {
        this.qrcodeServerUrl = qrcodeServerUrl;
    }

    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    public void setQrcodeImageID4FS(String qrcodeImageID4FS) {
        this.qrcodeImageID4FS = qrcodeImageID4FS;
    }

    public boolean isMobileDeviceBinding() {
        return mobileDeviceBinding;
    }

    public void setMobileDeviceBinding(boolean mobileDeviceBinding) {
        this.mobileDeviceBinding = mobileDeviceBinding;
    }

    public String getPhoneLaunchImgId() {
        return phoneLaunchImgId;
    }

    public void setPhoneLaunchImgId(String phoneLaunchImgId) {
        this.phoneLaunchImgId = phoneLaunchImgId;
    }

    public String getPadLaunchImgId() {
        return padLaunchImgId;
    }

    public void setPadLaunchImgId(String padLaunchImgId) {
        this.padLaunchImgId = padLaunchImgId;
    }
}
