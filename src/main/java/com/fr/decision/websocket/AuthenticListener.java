/*
 * Base for socket.io event handlers that need a logged-in user. onData resolves the first
 * argument, the token, to a username and joins the client to a room named after that username. It
 * then checks the authorities and passes the second argument, typed as T, to onEvent. A failed
 * check answers through the acknowledgement with the no-privilege error code and message instead
 * of calling onEvent. The connection stays open.
 */
package com.fr.decision.websocket;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.UserService;

/**
 * A socket.io event sent with the login token first and the data second. A client whose token
 * is not a live login is disconnected; a logged-in client joins its user's room and, when the
 * user may view every given management entry (admins always may), the event is handled.
 */
public abstract class AuthenticListener<T> implements MultiTypeEventListener {

    /**
     * Authority ids the user needs view rights on. All of them must be held, and an empty array
     * lets any existing user through.
     */
    private final String[] authorities;

    public AuthenticListener(String[] authorities) {
        this.authorities = authorities;
    }

    @Override
    public void onData(SocketIOClient client, MultiTypeArgs data, AckRequest ackSender) throws Exception {
        String username = loggedInUser(data.<String>first());
        if (username == null) {
            client.disconnect();
            return;
        }
        // Joining happens before the privilege check, so a user refused below is still in its
        // room.
        client.joinRoom(username);
        if (!allowed(username)) {
            NoPrivilegeException e = new NoPrivilegeException();
            ackSender.sendAckData(Response.error(e.errorCode(), e.getMessage()));
            return;
        }
        onEvent(client, data.<T>second(), ackSender);
    }

    public abstract void onEvent(SocketIOClient client, T data, AckRequest ackSender) throws Exception;

    /**
     * @return the user of the token when it is a live login, else null
     */
    private static String loggedInUser(String token) {
        try {
            // Any exception from the status check counts as no live login.
            return LoginService.getInstance().loginStatusValid(token, null).getUsername();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean allowed(String username) throws Exception {
        // Admins skip the per-authority check entirely.
        if (UserService.getInstance().getAdminUserNameList().contains(username)) {
            return true;
        }
        User user = UserService.getInstance().getUserByUserName(username);
        // A user that cannot be found is refused.
        if (user == null) {
            return false;
        }
        for (String authority : authorities) {
            if (!AuthorityContext.getInstance().getAuthorityController().doesUserHaveAuthority(user.getId(), authority, ViewAuthorityType.TYPE)) {
                return false;
            }
        }
        return true;
    }
}
