/*
 * Each accessor asks StateHubManager for a store by a fixed name on every call. Any code that
 * opens the same name sees the same entries, so the name is the contract between the writers and
 * the readers of each store.
 */
package com.fr.decision.webservice.utils;

import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

/**
 * The program's status stores: state hubs shared by name with every part that opens them.
 */
public class DecisionStatusService {

    /**
     * Static accessors only; the class is never instantiated.
     */
    private DecisionStatusService() {
    }

    /**
     * Login token to its LoginClientBean, with the user name as alias.
     */
    public static StateHubService loginStatusService() {
        return StateHubManager.applyForService("login");
    }

    /**
     * Web socket session id to the login token, with the user name as alias.
     */
    public static StateHubService webSocketService() {
        return StateHubManager.applyForService("fine_web_socket_service");
    }

    /**
     * Captcha token to the captcha sent (or true once checked), with the receiver as alias.
     */
    public static StateHubService captchaStatusService() {
        // Both captcha stores are keyed by the captcha token: this one holds the captcha sent, and
        // the next one holds the checks left.
        return StateHubManager.applyForService("captcha");
    }

    /**
     * Captcha token to the checks it has left.
     */
    public static StateHubService captchaCheckLimitService() {
        return StateHubManager.applyForService("captcha_check_limit");
    }

    /**
     * Origin key to the page a user wanted before logging in.
     */
    public static StateHubService originUrlStatusService() {
        // RedirectAction writes here for 30 minutes, under the UUID it sends as the login page's
        // origin parameter.
        return StateHubManager.applyForService("origin_url");
    }

    /**
     * The ids of the super users.
     */
    public static StateHubService superUserService() {
        // Holds the ids of the super users, while ControllerFactory.isSuperUser asks the role
        // directly.
        return StateHubManager.applyForService("super_user");
    }

    /**
     * Sync job name to the status of the running user sync.
     */
    public static StateHubService syncUserProcessService() {
        return StateHubManager.applyForService("sync_user_process");
    }
}
