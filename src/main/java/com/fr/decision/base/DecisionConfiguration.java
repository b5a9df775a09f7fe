/*
 * Registers the platform's Spring MVC interceptors: first the shared URL rate limiter, then a new
 * DecisionInterceptor.
 */
package com.fr.decision.base;

import com.fr.decision.webservice.interceptor.URLRateLimiterInterceptor;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC for the platform's servlet: annotated controllers from the scanned packages, JSON through
 * Jackson (on the class path), the URL rate limits and the interceptor that enforces their annotations and
 * request checkers.
 */
@Configuration
@EnableWebMvc
public class DecisionConfiguration implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // preHandle runs in registration order, and Spring stops at the first interceptor that
        // returns false. A request the limiter refuses therefore never fires the begin event and
        // never reaches the checkers.
        registry.addInterceptor(URLRateLimiterInterceptor.getInstance());
        registry.addInterceptor(new DecisionInterceptor());
    }
}
