/*
 * Builds a class-based Spring AOP proxy around any object so that calls to methods annotated with
 * Metrics are timed and their duration logged, while every other call passes straight through to
 * the target. getProxy is the only entry point, and the interceptor it installs keeps no state
 * beyond each call's start time.
 */
package com.fr.decision.config;

import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.Metrics;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;

/**
 * Wraps a service so that the calls of its methods marked Metrics are measured and logged.
 */
public class Proxys {

    private Proxys() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProxy(T target) {
        ProxyFactory factory = new ProxyFactory(target);
        // The proxy subclasses the target's class, so the target need not implement an interface,
        // but final methods are not intercepted.
        factory.setProxyTargetClass(true);
        factory.addAdvice(new MethodInterceptor() {
            @Override
            public Object invoke(MethodInvocation invocation) throws Throwable {
                if (!invocation.getMethod().isAnnotationPresent(Metrics.class)) {
                    return invocation.proceed();
                }
                long start = System.currentTimeMillis();
                try {
                    return invocation.proceed();
                } finally {
                    FineLoggerFactory.getLogger().info("{}.{} took {} ms", invocation.getMethod().getDeclaringClass().getSimpleName(),
                            invocation.getMethod().getName(), System.currentTimeMillis() - start);
                }
            }
        });
        return (T) factory.getProxy(target.getClass().getClassLoader());
    }
}
