/*
 * Runs around each controller call in two stages. preHandle fires the begin event and calls check,
 * which runs the registered pre-handlers and then the administrator rule. Later,
 * DecisionHandlerAdapter calls checkTargets with the resolved arguments before the method and
 * record after it. The end event fires once per request: from afterCompletion when Spring
 * completes a handled request, or directly from preHandle when the request is stopped or a check
 * throws.
 */
package com.fr.decision.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.DecisionUserChecker;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.interceptor.event.RequestBeginEndEvent;
import com.fr.decision.webservice.interceptor.event.RequestBeginEndEventInfo;
import com.fr.decision.webservice.interceptor.handler.PreHandlerFactory;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.event.EventDispatcher;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Enforces the annotations of the platform's controllers and fires the request begin and end events. Before the
 * handler: the registered request checkers (the login and visit rights of @VisitRefer among them) and the
 * administrator of {@link DecisionConfigChecker}.
 * With the resolved arguments ({@link DecisionHandlerAdapter}): the targets of {@link DecisionUserChecker}, and
 * after a call that returned, the audit record of {@link DecisionControllerLog}.
 */
public class DecisionInterceptor implements HandlerInterceptor {

    /**
     * Shared mapper for the audit detail. With FAIL_ON_EMPTY_BEANS off, an argument that has no
     * serializable properties is written as {} instead of making the whole serialization fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /**
     * Fires the request's begin event; when the request does not go on, its end event too.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        EventDispatcher.fire(RequestBeginEndEvent.REQUEST_BEGIN, new RequestBeginEndEventInfo(request, response));
        // Starts false, so a check that throws also counts as not passed and the end event still
        // fires.
        boolean passed = false;
        try {
            passed = check(request, response, handler);
            return passed;
        } finally {
            if (!passed) {
                // Spring calls afterCompletion only for interceptors whose preHandle returned
                // true. Without this call, a stopped or failed request would get a begin event and
                // no end event.
                afterCompletion(request, response, handler, null);
            }
        }
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        EventDispatcher.fire(RequestBeginEndEvent.REQUEST_END, new RequestBeginEndEventInfo(request, response));
    }

    private static boolean check(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            // Handlers that are not controller methods pass without any check.
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // The registered checkers: @VisitRefer's login and visit rights among them.
        if (!PreHandlerFactory.getInstance().preHandle(request, response, method)) {
            // A refusing pre-handler ends the request here, before the administrator rule is
            // looked at.
            return false;
        }
        // A non-administrator is rejected by an exception rather than by returning false, so the
        // finally block in preHandle still fires the end event.
        if (method.hasMethodAnnotation(DecisionConfigChecker.class)
                && !UserService.getInstance().isAdmin(UserService.getInstance().getCurrentUserId(request))) {
            throw new NoPrivilegeException();
        }
        return true;
    }

    /**
     * The caller must manage every target of {@link DecisionUserChecker}: a String argument is an id of the
     * annotation's type, a UserBean names a user by its id (a new user has none), a UserUpdateBean the users it
     * adds and removes.
     *
     * @param args the handler's arguments; targetIndex counts them from 1
     */
    static void checkTargets(HttpServletRequest request, HandlerMethod method, Object[] args) throws Exception {
        DecisionUserChecker checker = method.getMethodAnnotation(DecisionUserChecker.class);
        if (checker == null) {
            return;
        }
        String operatorId = UserService.getInstance().getCurrentUserId(request);
        // targetIndex counts from 1: an index of 2 reads args[1], the second parameter. An index
        // of 0, or one past the parameter count, throws ArrayIndexOutOfBoundsException.
        for (int index : checker.targetIndex()) {
            Object target = args[index - 1];
            // A String target is checked with the annotation's own checker type, while both bean
            // cases always check as USER. Arguments of any other type, including null, are
            // skipped.
            if (target instanceof String) {
                check(checker.roleCheckerType(), operatorId, (String) target);
            } else if (target instanceof UserBean) {
                String userId = ((UserBean) target).getId();
                // An empty id means the bean describes a user that does not exist yet, so there is
                // no one to check.
                if (StringUtils.isNotEmpty(userId)) {
                    check(RoleCheckerType.USER, operatorId, userId);
                }
            } else if (target instanceof UserUpdateBean) {
                UserUpdateBean bean = (UserUpdateBean) target;
                // The operator must manage every user being added and every user being removed; a
                // single failure rejects the whole call.
                for (String userId : bean.getAddUserIds()) {
                    check(RoleCheckerType.USER, operatorId, userId);
                }
                for (String userId : bean.getRemoveUserIds()) {
                    check(RoleCheckerType.USER, operatorId, userId);
                }
            }
        }
    }

    private static void check(RoleCheckerType type, String operatorId, String targetId) throws Exception {
        // The checker type decides the rule; a false answer becomes NoPrivilegeException, so the
        // caller never continues past a refused target.
        if (!type.checkAuthority(operatorId, targetId)) {
            throw new NoPrivilegeException();
        }
    }

    /**
     * Submits the audit record of {@link DecisionControllerLog}: the request path as the resource and, when
     * recordParam, the arguments other than the request and response as JSON.
     */
    static void record(HttpServletRequest request, HandlerMethod method, Object[] args) {
        DecisionControllerLog log = method.getMethodAnnotation(DecisionControllerLog.class);
        if (log == null) {
            return;
        }
        // Stays null when recordParam is off or serialization fails; the record is still
        // submitted, only without detail.
        String detail = null;
        if (log.recordParam()) {
            List<Object> params = new ArrayList<Object>();
            for (Object arg : args) {
                // Servlet request and response arguments are left out of the JSON; a null argument
                // is kept and written as null.
                if (!(arg instanceof ServletRequest) && !(arg instanceof ServletResponse)) {
                    params.add(arg);
                }
            }
            try {
                detail = MAPPER.writeValueAsString(params);
            } catch (Exception e) {
                // The failure is logged and not rethrown, because the controller has already run
                // and its result must still be returned.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // The resource is the raw request URI: it includes the context path and leaves out the
        // query string.
        MetricRegistry.getMetric().submit(OperateMessage.build(log.type(), log.item(),
                request.getRequestURI(), log.operate(), detail));
    }
}
