/*
 * Answers questions about setup, version and online users from SystemConfig, GeneralUtils and the
 * login status service, keeping no state of its own.
 */
package com.fr.decision.webservice.v10.system;

import com.fr.decision.config.SystemConfig;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.general.GeneralUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of the program: its version, whether it is set up, who is logged in.
 */
public class SystemService {

    private static final String INIT_SUCCESS = "success";
    private static final SystemService INSTANCE = new SystemService();

    public static SystemService getInstance() {
        return INSTANCE;
    }

    /**
     * True once the first administrator was set up and the program was initialised.
     */
    public boolean checkSystemInit() {
        // Comparing from the constant means a null init status reads as not initialised.
        return INIT_SUCCESS.equals(SystemConfig.getInstance().getServerInitStatus());
    }

    public String getSystemVersion() {
        return GeneralUtils.readFullBuildNO();
    }

    /**
     * The names of the users with a live login: the aliases of the login tokens.
     */
    public Set<String> getSystemOnlineUserNames() {
        // A new HashSet, so equal aliases collapse into one and the caller may change the set
        // freely.
        return new HashSet<String>(DecisionStatusService.loginStatusService().allAliases());
    }
}
