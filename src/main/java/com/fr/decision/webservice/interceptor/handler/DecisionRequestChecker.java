/*
 * A request checker for handlers annotated with VisitRefer. accept picks handler methods that
 * carry the annotation. check resolves the login from the first token source holding a token, then
 * asks the module's visit detector, or the admin check when there is none. It returns false when
 * no live login is found, which lets PreHandlerFactory answer the request, and it throws
 * NoPrivilegeException when the login lacks access.
 */
package com.fr.decision.webservice.interceptor.handler;

import com.fr.decision.api.registry.VisitDetectorRegistry;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.interceptor.detector.VisitDetector;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.stable.StringUtils;
import org.springframework.web.method.HandlerMethod;

import javax.servlet.http.HttpServletRequest;

/**
 * Enforces @VisitRefer: a handler that carries it (on its method or its class) needs a live login
 * token (from the Authorization header, the cookie or the fine_auth_token parameter). Unless the
 * method's annotation says required = false, the user must also be let into the module the refer
 * names by its visit detector (admins only, for a refer without a detector).
 */
public class DecisionRequestChecker implements RequestChecker {

    @Override
    public boolean accept(HttpServletRequest request, Object handler) {
        // Handlers that are not HandlerMethod instances are never checked.
        return handler instanceof HandlerMethod && visitRefer((HandlerMethod) handler) != null;
    }

    @Override
    public boolean check(HttpServletRequest request, Object handler) throws Exception {
        // The login is resolved before the required flag is read, so even required = false needs a
        // live token.
        LoginClientBean client = login(request);
        if (client == null) {
            return false;
        }
        HandlerMethod method = (HandlerMethod) handler;
        VisitRefer refer = visitRefer(method);
        // The flag comes from the method annotation when there is one, otherwise from the class
        // annotation.
        if (!refer.required()) {
            return true;
        }
        // An empty method refer falls back to the class refer; for example, refer "" on a class
        // whose refer is "decision-management-user" uses the class one.
        String module = StringUtils.isNotEmpty(refer.refer()) ? refer.refer() : classRefer(method);
        // When no refer is found anywhere, any logged-in user gets through.
        if (StringUtils.isEmpty(module)) {
            return true;
        }
        VisitDetector detector = VisitDetectorRegistry.getDetector(module);
        // A registered detector decides; a module name without a detector admits admins only.
        boolean allowed = detector != null ? detector.detect(client.getUserId()) : UserService.getInstance().isAdmin(client.getUserId());
        if (!allowed) {
            throw new NoPrivilegeException();
        }
        return true;
    }

    private static LoginClientBean login(HttpServletRequest request) {
        // Token sources are tried in enum order. Only the first one holding a token is validated,
        // and any exception there counts as no login.
        for (TokenResource resource : TokenResource.values()) {
            if (StringUtils.isNotEmpty(resource.getToken(request))) {
                try {
                    return LoginService.getInstance().loginStatusValid(request, resource);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static VisitRefer visitRefer(HandlerMethod method) {
        VisitRefer refer = method.getMethodAnnotation(VisitRefer.class);
        // The method annotation takes precedence over the class annotation.
        return refer != null ? refer : method.getBeanType().getAnnotation(VisitRefer.class);
    }

    private static String classRefer(HandlerMethod method) {
        VisitRefer refer = method.getBeanType().getAnnotation(VisitRefer.class);
        return refer == null ? null : refer.refer();
    }
}
