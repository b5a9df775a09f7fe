/*
 * Forwards each call on a generated interface proxy to a target and reports it to one shared
 * MethodHooks in a fixed order.
 */
package com.fr.decision.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an object in a JDK proxy of one of its interfaces that runs hooks around every call.
 */
public class ProxyUtil {

    /**
     * The hooks receive the target and the interface method (so they see its annotations):
     * before, then succeed or caught, then always finished. The target's own exception is
     * rethrown unwrapped.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(final Object target, Class<T> interfaceClass, final MethodHooks hooks) {
        // The proxy class is defined in the interface's class loader; a target not implementing
        // the interface makes method.invoke throw IllegalArgumentException, which reaches the
        // hooks like a target failure.
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, (proxy, method, args) -> {
            try {
                hooks.before(target, method, args);
                Object result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping shows callers the target's own exception; a checked one the
                    // interface method does not declare reaches them as
                    // UndeclaredThrowableException.
                    throw e.getCause();
                }
                hooks.succeed(target, method, args);
                return result;
            } catch (Throwable e) {
                hooks.caught(target, method, args);
                throw e;
            } finally {
                hooks.finished(target, method, args);
            }
        });
    }

    public interface MethodHooks {

        void before(Object object, Method method, Object[] args) throws Exception;

        void succeed(Object object, Method method, Object[] args) throws Exception;

        void caught(Object object, Method method, Object[] args) throws Exception;

        void finished(Object object, Method method, Object[] args) throws Exception;
    }
}
