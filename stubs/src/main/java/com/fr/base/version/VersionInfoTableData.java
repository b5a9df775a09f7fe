// Replacement for the framework's version info data set: the facts about this machine and program that a licence
// is matched against, as rows of (key, value).
package com.fr.base.version;

import com.fr.base.ServerConfig;
import com.fr.base.TableData;
import com.fr.compatible.Version;
import com.fr.data.impl.MemoryDataModel;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.google.common.io.BaseEncoding;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class VersionInfoTableData extends TableData {

    @Override
    public DataModel createDataModel(Calculator cal) {
        List<List> rows = new ArrayList<List>();
        rows.add(Arrays.<Object>asList("Re-all-server-mac", macAddresses()));
        rows.add(Arrays.<Object>asList("Re-uuid-in-system", machineCode()));
        rows.add(Arrays.<Object>asList("Re-AppName", ServerConfig.getInstance().getContextPath().replace("/", "")));
        rows.add(Arrays.<Object>asList("Re-system-version", String.valueOf(Version.currVersion().getVersion())));
        return new MemoryDataModel(Arrays.asList("key", "value"), rows);
    }

    /**
     * The hardware addresses of this machine's network cards, one a line.
     */
    private static String macAddresses() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nic.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                sb.append(BaseEncoding.base16().withSeparator("-", 2).encode(mac)).append('\n');
            }
        } catch (Exception ignore) {
            // no network cards readable: no addresses
        }
        return sb.toString();
    }

    private static String machineCode() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "localhost";
        }
        return UUID.nameUUIDFromBytes((host + System.getProperty("user.name")).getBytes()).toString();
    }
}
