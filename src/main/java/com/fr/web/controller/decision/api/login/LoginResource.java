/*
 * Spring MVC routes under a version path segment, covering encryption setup, the first
 * administrator, login and logout. The encryption route gives the front end the current
 * transmission encryption type and the SM4 transmission key. The admin route stores the first
 * administrator and then runs the server init status check. Login and logout delegate to
 * LoginService and then fire LogInOutEvent with the request, the response and the username, so
 * listeners can act on the result.
 */
package com.fr.web.controller.decision.api.login;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.login.LogInOutResultInfo;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.event.LogInOutEvent;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.event.EventDispatcher;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.fr.security.encryption.transmission.impl.SM4TransmissionEncryption;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The routes before a login: the key that passwords are sent encrypted with, the first administrator, log in
 * and log out (the token of the Authorization header).
 */
@Controller
@RequestMapping("/{version}")
public class LoginResource {

    @RequestMapping(value = "/login/encryption", method = RequestMethod.GET)
    @ResponseBody
    public Response getTransmissionEncryption() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The SM4 key is returned whatever the current encryption type is.
        map.put("frontSM4Key", SM4TransmissionEncryption.getInstance().getTransmissionKey());
        map.put("transmissionEncryption", TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().getType());
        return Response.ok(map);
    }

    /**
     * Creates the first administrator (username, password encrypted) and marks the server initialised, so a
     * second call is refused.
     */
    @RequestMapping(value = "/login/admin", method = RequestMethod.POST)
    @ResponseBody
    public Response addAdminUser(@RequestBody UserBean userBean) throws Exception {
        UserService.getInstance().addAdminUser(userBean);
        // Runs after the admin is stored, so the status check sees the new administrator.
        LoginService.getInstance().checkServerInitStatus();
        return Response.success();
    }

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ResponseBody
    public Response login(HttpServletRequest request, HttpServletResponse response,
                          @RequestBody LoginRequestInfoBean bean) throws Exception {
        // The event fires only if login returns without an exception, so failed attempts are not
        // announced here.
        Response result = Response.ok(LoginService.getInstance().login(request, response, bean));
        EventDispatcher.fire(LogInOutEvent.LOGIN, new LogInOutResultInfo(request, response, bean.getUsername()));
        return result;
    }

    /**
     * The LOGOUT listeners write the answer: the address of the login page.
     */
    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    public void logout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads the username before logout, while the request still resolves to it.
        String username = LoginService.getInstance().getCurrentUserNameFromRequest(request);
        LoginService.getInstance().logout(request, response);
        // The method writes no body itself; the listeners of this event write the answer.
        EventDispatcher.fire(LogInOutEvent.LOGOUT, new LogInOutResultInfo(request, response, username));
    }
}
