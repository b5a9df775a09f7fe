/*
 * Registers the decision platform's Spring DispatcherServlet and its servlet filters on the host
 * ServletContext when the module starts, and adds locale resource paths during preparation.
 * start() registers the handler adapter on the shared Spring context first. It then adds, in this
 * order: the encoding filter, the plugin-provided global filters, the dispatcher servlet, the
 * embed filter, the request-counter filter and the plugin-store filter. Last, it registers the
 * configuration class on the same context. The embed filter reads a copy-on-write set that plugin
 * AfterRun and BeforeStop events keep in step with running plugins. start() stores the context
 * path and servlet URL as state variables, which stop() removes.
 */
package com.fr.decision.base;

import com.fr.base.ServerConfig;
import com.fr.config.ServerPreferenceConfig;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.fun.EmbedRequestFilterProvider;
import com.fr.decision.fun.GlobalRequestFilterProvider;
import com.fr.decision.webservice.filter.GzipFilter;
import com.fr.decision.webservice.filter.PluginStoreFilter;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterMutableKey;
import com.fr.locale.LocaleMarker;
import com.fr.locale.LocaleScope;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.StableKey;
import com.fr.module.extension.Prepare;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.state.SateVariableManager;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.DispatcherServlet;
import com.fr.web.core.AccessContext;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fine 决策平台的应用上下文初始化器.
 * <p>
 * 加入自定义的过滤器及拦截器定义.
 */
public class DecisionServletInitializer extends Activator implements Prepare {
    @Override
    public void start() {
        ServletContext servletContext = getModule().upFindSingleton(ServletContext.class);
        // Without a ServletContext nothing is registered and no state variables are set, so stop()
        // then removes keys that were never put.
        if (servletContext == null) {
            return;
        }

        // The same Spring context gets DecisionHandlerAdapter here and DecisionConfiguration at
        // the end, and it is the context handed to the DispatcherServlet.
        final AnnotationConfigWebApplicationContext context =
                getModule().upFindSingleton(AnnotationConfigWebApplicationContext.class);
        // 注册默认处理器
        context.register(DecisionHandlerAdapter.class);

        // 加入自定URL编码行为设置Filter
        initUrlEncodeStyle(servletContext);

        // 自定义全局 filter
        listenGlobalServletFilter(servletContext);

        // 注册和spring集成的核心servlet
        ServletRegistration.Dynamic dynamic = servletContext.addServlet(
                ServerConfig.getInstance().getServletName(),
                new DispatcherServlet(context));
        // The embed and counter filters are mapped to this same pattern, so they see exactly the
        // requests routed to this servlet.
        dynamic.addMapping(ServerConfig.getInstance().getServletMapping());
        // A non-negative load-on-startup value asks the container to initialise the servlet at
        // startup rather than on its first request.
        dynamic.setLoadOnStartup(1);

        // 自定义 embed 的 filter
        listenEmbedServletFilter(servletContext);

        // 统计访问请求数的filter
        addCounterFilter(servletContext);

        // Unlike the filters above, this one is mapped to fixed paths and does not depend on the
        // configured servlet mapping.
        addPluginStoreFilter(servletContext);

        SateVariableManager.put("fineContextPath", servletContext.getContextPath());
        // For example, context path "/webroot" and servlet name "decision" give
        // "/webroot/decision".
        SateVariableManager.put("fineServletURL", servletContext.getContextPath() + "/" + ServerConfig.getInstance().getServletName());
        // 应用自定义configuration
        context.register(DecisionConfiguration.class);

        FineLoggerFactory.getLogger().info("Server started with build: {}", GeneralUtils.readFullBuildNO());
    }

    @Override
    public void prepare() {
        // The fineui bundle is registered twice, once for WEB and once for SERVER scope, so both
        // sides can resolve its keys.
        addMutable((StableKey) InterMutableKey.Path, LocaleMarker.create("com/fr/decision/server/i18n/server", LocaleScope.SERVER));
        addMutable((StableKey) InterMutableKey.Path, LocaleMarker.create("com/fr/decision/web/i18n/dec", LocaleScope.WEB));
        addMutable((StableKey) InterMutableKey.Path, LocaleMarker.create("com/fr/fineui/i18n/fineui", LocaleScope.WEB));
        addMutable((StableKey) InterMutableKey.Path, LocaleMarker.create("com/fr/fineui/i18n/fineui", LocaleScope.SERVER));
    }


    @Override
    public void stop() {
        // Only the state variables are undone; the servlet and filters stay registered with the
        // ServletContext.
        SateVariableManager.remove("fineContextPath");
        SateVariableManager.remove("fineServletURL");
    }

    /**
     * 初始化servlet过滤，限制url编码类型，以便解析值
     *
     * @param servletContext 应用ServletContext
     */
    private void initUrlEncodeStyle(ServletContext servletContext) {
        CharacterEncodingFilter filter = new CharacterEncodingFilter();
        filter.setEncoding(ServerConfig.getInstance().getServerCharset());
        // Under the servlet API, addFilter returns null when a filter named "encodingFilter" is
        // already registered, and the mapping step is then skipped.
        FilterRegistration.Dynamic dynamic = servletContext.addFilter("encodingFilter", filter);
        if (dynamic != null) {
            // Covers REQUEST, FORWARD and ERROR dispatches but not INCLUDE or ASYNC; false places
            // the mapping before filters declared in the deployment descriptor.
            dynamic.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                    false, "/*");
        }
    }

    private void listenEmbedServletFilter(ServletContext servletContext) {
        // A copy-on-write set lets doFilter iterate while plugin events add or remove providers,
        // without a ConcurrentModificationException; it starts with the providers already known.
        final Set<EmbedRequestFilterProvider> set = new CopyOnWriteArraySet<EmbedRequestFilterProvider>(
                ExtraDecisionClassManager.getInstance().getArray("EmbedRequestFilterProvider"));

        Filter<PluginContext> filter = new Filter<PluginContext>() {
            @Override
            public boolean accept(PluginContext context) {
                // Both listeners fire only for plugins whose ExtraDecision module declares
                // EmbedRequestFilterProvider.
                return context.contain(PluginModule.ExtraDecision, "EmbedRequestFilterProvider");
            }
        };
        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                Set<EmbedRequestFilterProvider> addSet = param.getRuntime().get(
                        PluginModule.ExtraDecision, "EmbedRequestFilterProvider");
                // Set semantics keep a provider from being added twice if the plugin was already
                // counted in the initial array.
                set.addAll(addSet);
            }
        }, filter);

        EventDispatcher.listen(PluginEventType.BeforeStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                Set<EmbedRequestFilterProvider> removeSet = param.getRuntime().get(
                        PluginModule.ExtraDecision, "EmbedRequestFilterProvider");
                set.removeAll(removeSet);
            }
        }, filter);

        // Filters and servlets have separate name spaces, so reusing the servlet name here does
        // not clash with the DispatcherServlet.
        FilterRegistration.Dynamic reg1 = servletContext.addFilter(ServerConfig.getInstance().getServletName(), new javax.servlet.Filter() {

            public void init(FilterConfig filterConfig) {
                // Only providers present when the container initialises this filter get init;
                // providers added later by AfterRun are used in doFilter without it.
                for (EmbedRequestFilterProvider provider : set) {
                    provider.init(filterConfig);
                }
            }


            public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
                    throws IOException, ServletException {
                // Every provider runs in set order before the chain continues; the request reaches
                // the servlet unless a provider throws.
                for (EmbedRequestFilterProvider provider : set) {
                    provider.filter((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse);
                }
                chain.doFilter(servletRequest, servletResponse);
            }


            public void destroy() {
                for (EmbedRequestFilterProvider provider : set) {
                    provider.destroy();
                }
            }
        });
        reg1.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                false, ServerConfig.getInstance().getServletMapping());
    }

    private void listenGlobalServletFilter(ServletContext servletContext) {
        // Read once at start with no plugin listener, so global filter providers that appear later
        // are never registered.
        Set<GlobalRequestFilterProvider> set = ExtraDecisionClassManager.getInstance().getArray("GlobalRequestFilterProvider");

        // The TreeSet orders providers by their natural ordering, which fixes their registration
        // order and thus the order in which their filters run.
        for (final GlobalRequestFilterProvider provider : new TreeSet<GlobalRequestFilterProvider>(set)) {
            FilterRegistration.Dynamic reg1;

            String filterClassName = provider.externalFilterClassName();
            // A blank external class name means the provider itself acts as the filter; otherwise
            // the container instantiates the named class.
            if (StringUtils.isBlank(filterClassName)) {
                reg1 = servletContext.addFilter(provider.filterName(), new javax.servlet.Filter() {

                    public void init(FilterConfig filterConfig) throws javax.servlet.ServletException {
                        provider.init(filterConfig);
                    }


                    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
                            throws IOException, javax.servlet.ServletException {
                        provider.doFilter(
                                (HttpServletRequest) servletRequest,
                                (HttpServletResponse) servletResponse, chain);
                    }


                    public void destroy() {
                        provider.destroy();
                    }
                });
            } else {
                reg1 = servletContext.addFilter(provider.filterName(), filterClassName);
            }

            // Init parameters are applied only when the provider supplies a non-null map.
            if (provider.initializationParameters() != null) {
                reg1.setInitParameters(provider.initializationParameters());
            }
            reg1.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                    false, provider.urlPatterns());
        }
    }

    /**
     * 加入gzip过滤 禁用gzip的情况下 不加入过滤器
     */
    @SuppressWarnings("unused")
    private void addGzipFilter(ServletContext servletContext) {
        // With gzip support switched off, no filter is registered at all.
        if (!ServerPreferenceConfig.getInstance().isSupportGzip()) {
            return;
        }

        FilterRegistration.Dynamic reg = servletContext.addFilter("gzip", new GzipFilter());
        reg.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                false, ServerConfig.getInstance().getServletMapping());
    }

    private void addCounterFilter(ServletContext servletContext) {
        servletContext.addFilter("counter", new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
                // Requests carrying a sessionID parameter are counted in both the overall counter
                // and the session-request counter.
                String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
                try {
                    // Each increment has a matching decrement in finally, so counters return to
                    // their prior value even when the chain throws; OncePerRequestFilter counts a
                    // forwarded or error dispatch only once.
                    AccessContext.getRequest().inc();
                    if (sessionID != null) {
                        AccessContext.getSessionRequest().inc();
                    }
                    filterChain.doFilter(request, response);
                } finally {
                    AccessContext.getRequest().dec();
                    if (sessionID != null) {
                        AccessContext.getSessionRequest().dec();
                    }
                }
            }
        }).addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                false, ServerConfig.getInstance().getServletMapping());
    }

    private void addPluginStoreFilter(ServletContext servletContext) {
        // Mapped for REQUEST, FORWARD and ERROR to the store paths only.
        servletContext.addFilter("plugin-store-filter", new PluginStoreFilter())
                .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR),
                        false, "/scripts/*", "/upm/*");
    }
}
