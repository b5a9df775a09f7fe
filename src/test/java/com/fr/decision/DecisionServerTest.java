/*
 * Starts the program in-process through RunningServer, adding an Activator whose start registers a
 * ping controller. While running, it checks the published context path and servlet URL, the
 * registered filters and servlet mapping, and one real HTTP call to the controller. After
 * stopping, it checks that the activator's stop ran, the state variables are gone, and both ports
 * can be bound again.
 */
package com.fr.decision;

import com.fr.decision.webservice.annotation.FinePathVariable;
import com.fr.module.Activator;
import com.fr.state.SateVariableManager;
import org.junit.Test;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;

import javax.servlet.ServletContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DecisionServerTest {

    @Test
    public void startServesTheDispatcherAndStopFreesEverything() throws Exception {
        Probe probe = new Probe();
        RunningServer server = new RunningServer(probe);
        // before and after are called by hand rather than through a rule, so that assertions can
        // run after the stop.
        server.before();
        try {
            assertEquals("/webroot", SateVariableManager.get("fineContextPath"));
            assertEquals("/webroot/decision", SateVariableManager.get("fineServletURL"));
            ServletContext context = probe.getModule().upFindSingleton(ServletContext.class);
            // Exactly these four filters must be registered, with no more and no fewer.
            assertEquals(new HashSet<String>(Arrays.asList("encodingFilter", "decision", "counter", "plugin-store-filter")),
                    context.getFilterRegistrations().keySet());
            assertEquals(Collections.singleton("/decision/*"), context.getServletRegistration("decision").getMappings());
            HttpURLConnection connection = (HttpURLConnection) new URL(server.api("/ping/a%20b")).openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                // The "\A" delimiter makes the Scanner read the whole body as one token. The
                // expected "a b" shows that the path variable arrives percent-decoded.
                assertEquals("pong a b", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            server.after();
        }
        assertTrue(probe.stopped);
        assertNull(SateVariableManager.get("fineContextPath"));
        assertNull(SateVariableManager.get("fineServletURL"));
        // Binding a socket on each port throws if the server still holds it, so these lines fail
        // the test when stop leaves a port open.
        new ServerSocket(new URL(server.api("")).getPort()).close();
        new ServerSocket(new URL(server.socketIO("")).getPort()).close();
    }

    private static class Probe extends Activator {
        /**
         * Set by stop and read after server.after to prove the activator was stopped.
         */
        private boolean stopped;

        @Override
        public void start() {
            // Adds the controller to the web application context found through the module, so the
            // ping route exists once the server serves requests.
            getModule().upFindSingleton(AnnotationConfigWebApplicationContext.class).register(PingController.class);
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }

    @Controller
    public static class PingController {
        @RequestMapping("/v10/ping/{name}")
        @ResponseBody
        public String ping(@FinePathVariable("name") String name) {
            return "pong " + name;
        }
    }
}
