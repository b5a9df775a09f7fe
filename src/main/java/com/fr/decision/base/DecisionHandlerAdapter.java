/*
 * Changes how Spring calls the platform's controller methods. It fixes the message converters,
 * adds a resolver for FinePathVariable parameters, and wraps every handler invocation. The wrapper
 * runs in this order: resolve the arguments, check the targets, invoke the method, record the
 * audit entry. A failed check stops the call before the method body runs. A method that throws
 * leaves no audit record.
 */
package com.fr.decision.base;

import com.fr.decision.webservice.annotation.FinePathVariable;
import org.springframework.core.MethodParameter;
import org.springframework.core.Ordered;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.bind.annotation.ValueConstants;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.PathVariableMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

/**
 * The handler adapter of the platform's controllers: JSON through Jackson, and {@link FinePathVariable}
 * parameters bound from the URI template. It runs before any other adapter in the context, and hands each call's
 * resolved arguments to {@link DecisionInterceptor} (target checks before, audit record after).
 */
public class DecisionHandlerAdapter extends RequestMappingHandlerAdapter {

    public DecisionHandlerAdapter() {
        // Highest precedence makes the dispatcher ask this adapter first, so it takes the
        // controller methods before any stock handler adapter in the context can.
        setOrder(Ordered.HIGHEST_PRECEDENCE);
        // Replaces Spring's default converter list, so only these three converters read and write
        // request and response bodies. Strings are set to UTF-8 explicitly.
        setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(
                new ByteArrayHttpMessageConverter(),
                new StringHttpMessageConverter(StandardCharsets.UTF_8),
                new MappingJackson2HttpMessageConverter()));
        // Adds this resolver to Spring's own resolvers, so parameters annotated with
        // FinePathVariable are bound from the URI template variables.
        setCustomArgumentResolvers(Collections.<HandlerMethodArgumentResolver>singletonList(new FinePathVariableResolver()));
    }

    @Override
    protected ServletInvocableHandlerMethod createInvocableHandlerMethod(HandlerMethod handlerMethod) {
        return new ServletInvocableHandlerMethod(handlerMethod) {
            @Override
            public Object invokeForRequest(NativeWebRequest request, ModelAndViewContainer mavContainer,
                                           Object... providedArgs) throws Exception {
                // The arguments are resolved before anything else, so the target checks see
                // exactly the values the controller method will receive.
                Object[] args = getMethodArgumentValues(request, mavContainer, providedArgs);
                HttpServletRequest servletRequest = request.getNativeRequest(HttpServletRequest.class);
                // Throws NoPrivilegeException before doInvoke when the caller may not manage a
                // target, so the controller body never runs.
                DecisionInterceptor.checkTargets(servletRequest, this, args);
                Object result = doInvoke(args);
                // Reached only when doInvoke returned normally; an exception from the method skips
                // the audit record.
                DecisionInterceptor.record(servletRequest, this, args);
                return result;
            }
        };
    }

    private static class FinePathVariableResolver extends PathVariableMethodArgumentResolver {

        @Override
        public boolean supportsParameter(MethodParameter parameter) {
            return parameter.hasParameterAnnotation(FinePathVariable.class);
        }

        @Override
        protected NamedValueInfo createNamedValueInfo(MethodParameter parameter) {
            FinePathVariable annotation = parameter.getParameterAnnotation(FinePathVariable.class);
            // Required, with no default: when the template variable is missing, binding fails
            // rather than passing null.
            return new NamedValueInfo(annotation.value(), true, ValueConstants.DEFAULT_NONE);
        }
    }
}
