/*
 * Reads the registration state from RegisterInfoProviderImpl on a program started without any
 * licence. Every view reports an unregistered trial with no supported functions, and every way to
 * register, by licence file, dongle or cloud, answers with a refusal. Each call is given a null
 * request.
 */
package com.fr.decision.webservice.v10.register.info.impl;

import com.fr.decision.RunningServer;
import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.v10.register.info.RegisterInfoProvider;
import com.fr.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The registration jobs on the started program, with the licence, the dongle and the cloud licence refusing.
 */
public class RegisterInfoProviderImplJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private final RegisterInfoProvider provider = RegisterInfoProviderImpl.getInstance();

    @Test
    public void registrationInfoShowsAnUnregisteredTrial() throws Exception {
        assertTrue(provider instanceof RegisterInfoProviderImpl);
        // Results come wrapped with their data in a list, and the bean is its first element.
        RegisterBean info = provider.getRegisterInfo(null).getData().get(0);
        assertEquals(false, info.getRegisterStatus().get("registered"));
        assertEquals(true, info.getRegisterStatus().get("onTrial"));
        assertEquals(0, info.getRegisterConfigInfo().get("maxDecisionUser"));
        assertFalse(info.getFunctionList().isEmpty());
        // Every function is unsupported; its name is the assertion message, so a failure names the
        // function.
        for (Map<String, Object> function : info.getFunctionList()) {
            assertEquals(function.get("name").toString(), false, function.get("support"));
        }
        assertFalse(info.isShowPluginTable());
        assertNull(info.getPluginRegisterInfo());

        // The export repeats the machine code shown in the version info, and its MAC address text
        // holds no line break.
        JSONObject export = provider.getRegisterInfoToExport(null);
        assertEquals(info.getVersionInfo().get("Re-uuid-in-system"), export.getString("machinecode"));
        assertEquals("webroot", export.getString("appname"));
        assertFalse(export.getString("macaddress").contains("\n"));
    }

    @Test
    public void registrationResultsAreRefusals() throws Exception {
        Map<String, Object> licence = provider.getLicRegisterResult(null).getData().get(0);
        assertEquals("failed", licence.get("status"));
        assertEquals("Fine-Dec_Failed_License_Not_Match", licence.get("reason"));

        assertEquals(Boolean.FALSE, provider.validateDongleLicense(null).getData().get(0));

        Map<String, Object> cloud = provider.getServerRegisterResult(null).getData().get(0);
        // The cloud refusal spells its status in capitals, "FAILED", unlike the lowercase "failed"
        // of the licence result at 345.
        assertEquals("FAILED", cloud.get("status"));
        assertEquals("Fine-Dec_Connect_Failed", cloud.get("reason"));
    }
}
