/*
 * Ends user logins held in the login state hub, where each token maps to a LoginClientBean and the
 * user name is the alias grouping a user's tokens. The public kick-out methods decide which users
 * and terminals to end. findLogins collects the matching live logins, and endLogins deletes their
 * tokens and the websocket sessions tied to them. CommonAuthenticController uses the same two
 * helpers for single login.
 */
package com.fr.decision.webservice.v10.login.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Ends logins: a user's logins are the tokens kept in the login state under the user's name,
 * each with the terminal it was made on.
 */
public class FineLoginController {

    private static final FineLoginController INSTANCE = new FineLoginController();

    public static FineLoginController getInstance() {
        return INSTANCE;
    }

    /**
     * Ends the logins of the user with the id on the terminal (every terminal when null).
     */
    public void kickOutUser(String userId, Exception reason, TerminalHandler terminal) throws Exception {
        // An unknown id ends nothing.
        User user = AuthorityContext.getInstance().getUserController().getById(userId);
        if (user != null) {
            kickOut(user.getUserName(), reason, terminal);
        }
    }

    /**
     * Ends the logins of the named users on the terminal (every terminal when null).
     */
    public void kickOutUsers(List<String> userNames, Exception reason, TerminalHandler terminal) {
        for (String userName : userNames) {
            kickOut(userName, reason, terminal);
        }
    }

    /**
     * Ends every login but those of the kept users, on the mobile terminals (app and mobile
     * browser) when mobile is set, else on the computer.
     */
    public void kickOutOtherUsers(List<String> keptUserNames, Exception reason, boolean mobile) throws Exception {
        Set<String> online = SystemService.getInstance().getSystemOnlineUserNames();
        // The kept names are removed from the online set before the loop.
        online.removeAll(keptUserNames);
        for (String userName : online) {
            if (mobile) {
                // Mobile covers both APP and H5, so each kind of mobile login is looked up
                // separately.
                kickOut(userName, reason, TerminalHandler.APP);
                kickOut(userName, reason, TerminalHandler.H5);
            } else {
                kickOut(userName, reason, TerminalHandler.PC);
            }
        }
    }

    void kickOut(String userName, Exception reason, TerminalHandler terminal) {
        endLogins(userName, findLogins(userName, terminal), reason);
    }

    /**
     * @return the live logins of the user on the terminal (every terminal when null)
     */
    List<LoginClientBean> findLogins(String userName, TerminalHandler terminal) {
        StateHubService logins = DecisionStatusService.loginStatusService();
        List<LoginClientBean> found = new ArrayList<LoginClientBean>();
        // Tokens whose state is already gone return null and are skipped.
        for (String token : logins.keysOfAlias(userName)) {
            LoginClientBean client = logins.get(token);
            // terminalOf treats a login without a terminal as PC, so such logins end when the
            // computer is targeted.
            if (client != null && (terminal == null || terminal == terminalOf(client))) {
                found.add(client);
            }
        }
        return found;
    }

    /**
     * Drops the logins' tokens and the socket sessions opened with them.
     */
    void endLogins(String userName, List<LoginClientBean> clients, Exception reason) {
        StateHubService sockets = DecisionStatusService.webSocketService();
        for (LoginClientBean client : clients) {
            // The login token is deleted before its sockets are scanned, so the login is gone even
            // if the socket scan fails.
            DecisionStatusService.loginStatusService().delete(client.getToken());
            for (String session : sockets.keysOfAlias(userName)) {
                // The socket state maps each session to the token it was opened with. Only this
                // login's sessions are dropped; other logins of the same user keep theirs.
                if (client.getToken().equals(sockets.get(session))) {
                    sockets.delete(session);
                }
            }
        }
        if (!clients.isEmpty()) {
            // Logged only when something ended; a null reason logs a null message.
            FineLoggerFactory.getLogger().info("{} login(s) of {} ended: {}", clients.size(), userName,
                    reason == null ? null : reason.getMessage());
        }
    }

    static TerminalHandler terminalOf(LoginClientBean client) {
        return client.getTerminal() == null ? TerminalHandler.PC : client.getTerminal();
    }
}
