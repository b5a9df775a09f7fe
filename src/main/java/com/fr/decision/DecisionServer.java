/*
 * Starts and stops the program's web server. start() reads the settings, sets up an embedded
 * Tomcat context over home/webroot and starts it. While that context starts, ModuleInitializer
 * builds the module tree in root. The database activator opens the H2 database and the authority
 * core. The scan paths and socket.io handlers the tree collected then go to Spring and to a new
 * socket.io server. The fields tomcat, root and socketServer are set during start and cleared by
 * stop(), which stops the modules, then socket.io, then Tomcat, and closes the Spring context
 * last.
 */
package com.fr.decision;

import com.corundumstudio.socketio.SocketIOServer;
import com.fr.base.ServerConfig;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.checker.DecisionInitialDataChecker;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.base.DecisionServletInitializer;
import com.fr.decision.db.DecisionDBEntityKey;
import com.fr.decision.webservice.WebServiceActivator;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.extension.Prepare;
import com.fr.stable.ProductConstants;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.startup.ServerStartupKey;
import com.fr.web.socketio.ConnectHolder;
import com.fr.web.socketio.ConnectKey;
import com.fr.web.socketio.DisconnectHolder;
import com.fr.web.socketio.DisconnectKey;
import com.fr.web.socketio.EventHolder;
import com.fr.web.socketio.EventKey;
import com.fr.web.socketio.MultiTypeEventHolder;
import com.fr.web.socketio.MultiTypeEventKey;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;

/**
 * The program's start. Settings are system properties: decision.port (8075), decision.contextPath (/webroot),
 * decision.servletName (decision), decision.socketio.port (8076) and decision.home (./home, for the database).
 * Embedded Tomcat builds the module tree and runs its activators; a socket.io server serves what they add.
 */
public class DecisionServer {

    /**
     * Read once when the server is built; Integer.getInteger falls back to the default when the
     * property is missing or not a number, so decision.port=abc still gives 8075.
     */
    private final int port = Integer.getInteger("decision.port", 8075);
    private final int socketPort = Integer.getInteger("decision.socketio.port", 8076);
    /**
     * The Tomcat work folder, the served webroot and the H2 database all sit under this folder.
     */
    private final File home = new File(ProductConstants.getEnvHome());
    /**
     * Held as given and read only when the context starts.
     */
    private final List<Activator> extraActivators;

    /**
     * Null before start() and after stop(); stop() treats a null tomcat as nothing to stop.
     */
    private Tomcat tomcat;
    /**
     * Set by ModuleInitializer during tomcat.start(), so it stays null if the context never
     * reaches its initializers.
     */
    private Module root;
    private SocketIOServer socketServer;

    public DecisionServer() {
        this(Collections.<Activator>emptyList());
    }

    /**
     * @param extraActivators activators that join the tree after the program's own, before the servlet initializer
     */
    DecisionServer(List<Activator> extraActivators) {
        this.extraActivators = extraActivators;
    }

    /**
     * The shutdown hook is added only after start() returns, so a failed start, which has already
     * cleaned up inside start(), throws out of main without a hook.
     */
    public static void main(String[] args) throws Exception {
        final DecisionServer server = new DecisionServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // stop() is synchronized and returns at once when tomcat is null, so a hook that
                // runs after an earlier stop does nothing.
                server.stop();
            }
        });
        // Blocks the main thread while the server runs, so the program does not end when start()
        // returns.
        server.tomcat.getServer().await();
    }

    public void start() throws LifecycleException {
        ServerConfig config = ServerConfig.getInstance();
        // Set before the context is added, because addContext reads the context path; without the
        // property, the config's own value stays.
        config.setContextPath(System.getProperty("decision.contextPath", config.getContextPath()));
        config.setServletName(System.getProperty("decision.servletName", config.getServletName()));
        // A licence without multi-login turns single login on at each start.
        RegisterService.getInstance().initSingleLogin();
        File docBase = new File(home, "webroot");
        // Created if missing so Tomcat gets an existing document base.
        docBase.mkdirs();

        tomcat = new Tomcat();
        // Tomcat keeps its work files under home/tomcat.
        tomcat.setBaseDir(new File(home, "tomcat").getPath());
        tomcat.setPort(port);
        // A port that cannot be bound fails the start instead of leaving a program that does not answer.
        tomcat.getConnector().setThrowOnFailure(true);
        Context context = tomcat.addContext(config.getContextPath(), docBase.getPath());
        // Files under home/webroot are served as they are.
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        // The class set is null, and the initializer does not read it; onStartup runs inside
        // tomcat.start() as the context starts.
        context.addServletContainerInitializer(new ModuleInitializer(), null);
        // A dispatcher servlet that cannot start fails the whole context.
        ((StandardContext) context).setFailCtxIfServletStartFails(true);
        try {
            tomcat.start();
            // tomcat.start() does not throw when only the context fails, because the context is
            // left in a failed state; this check turns that into an error.
            if (context.getState() != LifecycleState.STARTED) {
                throw new LifecycleException("The program did not start; the log says why");
            }
        } catch (LifecycleException e) {
            // Stops whatever did start, such as the open database or the socket.io port, before
            // the error reaches the caller.
            stop();
            throw e;
        }
        FineLoggerFactory.getLogger().info("Listening on port {}, context path {}", port, config.getContextPath());
    }

    /**
     * Stops the activators, the socket.io server and Tomcat.
     */
    public synchronized void stop() {
        // Repeated calls, and a call before start(), return here.
        if (tomcat == null) {
            return;
        }
        AnnotationConfigWebApplicationContext spring = null;
        if (root != null) {
            // Looked up before root is cleared, because afterwards nothing holds the Spring
            // context; it is closed only after Tomcat stops, so the dispatcher servlet never runs
            // on a closed context.
            spring = root.upFindSingleton(AnnotationConfigWebApplicationContext.class);
            // Stops the activators; this is where the database activator resets the authority core
            // and closes the database.
            root.stop();
            root = null;
        }
        if (socketServer != null) {
            socketServer.stop();
            socketServer = null;
        }
        try {
            // A failure is logged rather than thrown, so the field is still cleared and the Spring
            // context still closed.
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        tomcat = null;
        if (spring != null) {
            spring.close();
        }
    }

    /**
     * Must run after root.start(), since the handlers come from what the started modules added; a
     * handler added later is not picked up.
     */
    private void startSocketIO() {
        com.corundumstudio.socketio.Configuration configuration = new com.corundumstudio.socketio.Configuration();
        configuration.setPort(socketPort);
        // A restart soon after a stop may bind while closed connections wait out their TIME_WAIT.
        configuration.getSocketConfig().setReuseAddress(true);
        socketServer = new SocketIOServer(configuration);
        // Each of the four holder kinds adds its own listeners, all before the server starts.
        for (ConnectHolder holder : root.findMutable(ConnectKey.KEY)) {
            holder.addTo(socketServer);
        }
        for (DisconnectHolder holder : root.findMutable(DisconnectKey.KEY)) {
            holder.addTo(socketServer);
        }
        for (EventHolder<?> holder : root.findMutable(EventKey.KEY)) {
            holder.addTo(socketServer);
        }
        for (MultiTypeEventHolder holder : root.findMutable(MultiTypeEventKey.KEY)) {
            holder.addTo(socketServer);
        }
        socketServer.start();
    }

    /**
     * Builds the module tree when the servlet context starts: every prepare(), then every start(), then the
     * Spring scan paths and the socket.io server. The Spring context is refreshed later by the dispatcher servlet.
     */
    private class ModuleInitializer implements ServletContainerInitializer {

        @Override
        public void onStartup(Set<Class<?>> classes, ServletContext servletContext) {
            AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
            // A new tree on each context start replaces the field, so a second start does not add
            // children to the old tree.
            root = new Module(null);
            // Kept as singletons at the root so any module can find them up its chain, as stop()
            // does with upFindSingleton.
            root.setSingleton(ServletContext.class, servletContext);
            root.setSingleton(AnnotationConfigWebApplicationContext.class, spring);
            // Children join in this order: database, web service, the extra activators, then the
            // servlet initializer last.
            root.addChild(new Module(new DatabaseActivator()));
            root.addChild(new Module(new WebServiceActivator()));
            for (Activator activator : extraActivators) {
                root.addChild(new Module(activator));
            }
            root.addChild(new Module(new DecisionServletInitializer()));
            // If an activator throws here, for example when the authority core fails, onStartup
            // ends and the context fails to start; start() then reports the failure.
            root.start();

            // The scan paths that all modules added, as one list; when it is empty, scan is
            // skipped.
            List<String> scanPaths = root.findMutable(ServerStartupKey.SPRING_SCAN_PATH);
            if (!scanPaths.isEmpty()) {
                spring.scan(scanPaths.toArray(new String[0]));
            }
            // Last, so every handler the activators added is present.
            startSocketIO();
        }
    }

    /**
     * Opens the H2 file database under the home folder with every entity class the activators added, puts it
     * at the root of the tree and starts the authority core on it, with the program's default data.
     */
    private class DatabaseActivator extends Activator implements Prepare {

        /**
         * Null until start() and again after stop().
         */
        private DBContext db;

        @Override
        public void prepare() {
            // Added in prepare() because every prepare() runs before any start(), so entity
            // classes that other activators add under the same key are in the list start() reads.
            addMutable(DecisionDBEntityKey.Key, AuthorityEntity.class, AuthorityObjectEntity.class, CustomRoleEntity.class,
                    DepRoleEntity.class, DepartmentEntity.class, ExtraPropertyEntity.class, HomePageExpandEntity.class,
                    PostEntity.class, SoftDataEntity.class, UserEntity.class, UserRoleMiddleEntity.class);
        }

        @Override
        public void start() {
            // With home ./home the URL is jdbc:h2:file:./home/db/decision.
            String url = "jdbc:h2:file:" + new File(home, "db/decision").getPath();
            db = new DBContext(url, findMutable(DecisionDBEntityKey.Key));
            // Put at the root so other modules reach the database through the tree.
            root.setSingleton(DBContext.class, db);
            // A final copy the anonymous provider can capture; it keeps returning this instance
            // even after stop() clears the field.
            final DBContext database = db;
            try {
                AuthorityContext.getInstance().init(new ContextOption() {
                    @Override
                    public DBProvider getDBProvider() {
                        return database;
                    }
                }, new DecisionInitialDataChecker());
            } catch (Exception e) {
                // Unchecked, so it leaves start() and onStartup and the context start fails.
                throw new IllegalStateException("The authority core did not start", e);
            }
        }

        @Override
        public void stop() {
            // The authority core is reset before the database closes, so it no longer points at a
            // closed database.
            AuthorityContext.reset();
            // db is null when start() never ran or failed before the database opened.
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }
}
