/*
 * Describes one logged-in client. The identity and token fields are set later through setters,
 * while IP, device and terminal are fixed at construction. The IP is read from the request once,
 * in the constructor, so the bean keeps no reference to the request.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * A logged-in client, kept in the login state under its token.
 */
public class LoginClientBean implements Cloneable {

    private String username;
    private String userId;
    private String token;
    private int validity;
    private String macAddress;
    private String ip;
    private Device device;
    private TerminalHandler terminal;

    public LoginClientBean(HttpServletRequest request, Device device) {
        // Both constructors reach this line, so every bean gets its IP through the same
        // WebServiceUtils lookup.
        this.ip = WebServiceUtils.getIpInfoFromRequest(request);
        this.device = device;
    }

    public LoginClientBean(HttpServletRequest request, Device device, TerminalHandler terminal) {
        // Delegates so that the IP and device are set the same way, then adds the terminal. With
        // the two-argument constructor, terminal stays null.
        this(request, device);
        this.terminal = terminal;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIp() {
        return ip;
    }

    /**
     * ip, device and terminal have no setters, so they keep their constructor values for the
     * bean's lifetime.
     */
    public Device getDevice() {
        return device;
    }

    public TerminalHandler getTerminal() {
        return terminal;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
