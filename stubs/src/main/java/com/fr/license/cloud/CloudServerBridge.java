// Stand-in for the cloud licence service: not reachable here, so its status is always FAILED.
package com.fr.license.cloud;

import com.fr.json.JSONObject;

public class CloudServerBridge {

    private static final CloudServerBridge CONNECTOR = new CloudServerBridge();

    public static CloudServerBridge getConnector() {
        return CONNECTOR;
    }

    public JSONObject getStatus() {
        JSONObject status = new JSONObject();
        status.put("status", "FAILED");
        return status;
    }
}
