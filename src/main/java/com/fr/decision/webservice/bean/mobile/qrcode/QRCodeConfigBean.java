/*
 * Holds a server name, a server URL and a QR code image id as three independent strings, each null
 * until set.
 */
package com.fr.decision.webservice.bean.mobile.qrcode;

public class QRCodeConfigBean {

    private String serverName;
    private String serverURL;
    /**
     * Stores an id for the image as a string, not the image data itself.
     */
    private String qrCodeImageID;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getQrCodeImageID() {
        return qrCodeImageID;
    }

    public void setQrCodeImageID(String qrCodeImageID) {
        this.qrCodeImageID = qrCodeImageID;
    }
}
