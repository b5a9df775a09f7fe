/*
 * A Spring MVC interceptor singleton holding a list of per-pattern limiters. addRateLimiter
 * appends one; preHandle checks every limiter whose method and Ant pattern match the request path
 * and throws on the first refusal. Each limiter counts calls in a fixed window that opens on the
 * first call after the window has lapsed or has no calls yet. A limiter's state is guarded by its
 * own lock.
 */
package com.fr.decision.webservice.interceptor;

import org.springframework.util.AntPathMatcher;
import org.springframework.web.servlet.HandlerInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Limits how often an address of the platform's servlet (a pattern such as
 * "/{version}/cluster/file/service") may be called with a method: at most permits calls per period,
 * counted in fixed windows from the first call. A call past the limit is refused.
 */
public class URLRateLimiterInterceptor implements HandlerInterceptor {

    public enum RequestMethod {
        POST
    }

    public enum LimitType {
        /**
         * Refuse the calls past the limit (URLRateLimitException).
         */
        DROP
    }

    private static final URLRateLimiterInterceptor INSTANCE = new URLRateLimiterInterceptor();

    private final AntPathMatcher matcher = new AntPathMatcher();
    private final List<Limiter> limiters = new CopyOnWriteArrayList<Limiter>();

    public static URLRateLimiterInterceptor getInstance() {
        return INSTANCE;
    }

    private URLRateLimiterInterceptor() {
    }

    public void addRateLimiter(String pattern, RequestMethod method, LimitType type, int permits, long period, TimeUnit unit) {
        // The period is turned into milliseconds once; for example, 1 MINUTES becomes 60000.
        limiters.add(new Limiter(pattern, method, permits, unit.toMillis(period)));
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Path info is used when present; otherwise the servlet path is matched.
        String path = request.getPathInfo() != null ? request.getPathInfo() : request.getServletPath();
        for (Limiter limiter : limiters) {
            // The method name is compared case-insensitively. A request matching several limiters
            // takes a permit from each in list order until one refuses, and the permits already
            // taken are not returned.
            if (limiter.method.name().equalsIgnoreCase(request.getMethod()) && matcher.match(limiter.pattern, path)
                    && !limiter.tryAcquire(System.currentTimeMillis())) {
                throw new URLRateLimitException();
            }
        }
        return true;
    }

    private static final class Limiter {
        private final String pattern;
        private final RequestMethod method;
        private final int permits;
        private final long periodMillis;
        private long windowStart;
        private int used;

        Limiter(String pattern, RequestMethod method, int permits, long periodMillis) {
            this.pattern = pattern;
            this.method = method;
            this.permits = permits;
            this.periodMillis = periodMillis;
        }

        synchronized boolean tryAcquire(long now) {
            // A new window opens when no call has been counted or the period has passed. With 3
            // permits per 1000 ms, calls at 0, 10 and 20 pass, a call at 500 is refused, and a
            // call at 1000 opens a new window.
            if (used == 0 || now - windowStart >= periodMillis) {
                windowStart = now;
                used = 0;
            }
            // With permits set to 0, every call is refused.
            if (used >= permits) {
                return false;
            }
            used++;
            return true;
        }
    }
}
