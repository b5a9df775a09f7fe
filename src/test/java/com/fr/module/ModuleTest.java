/*
 * Checks the Module lifecycle on a root with no activator and two children whose Part activators
 * log each step to a shared list. Starting the root runs every child's prepare before any child's
 * start, in the order the children were added, and stopping runs them in reverse. Singletons are
 * looked up in the parent or in earlier siblings, and mutable values added during prepare are
 * collected in child order.
 */
package com.fr.module;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.module.extension.Prepare;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ModuleTest {

    private static final Event<String> PING = new Event<String>() {
    };

    private static final StableKey<String> NAMES = new StableKey<String>() {
    };

    private final List<String> log = new ArrayList<String>();

    @Test
    public void preparesAllBeforeStartingAndForgetsListenersOnStop() {
        // The root carries no activator, so only the two children log anything.
        Module root = new Module(null);
        root.setSingleton(String.class, "root");
        Module left = root.addChild(new Module(new Part("left")));
        left.setSingleton(Integer.class, 1);
        Module right = root.addChild(new Module(new Part("right")));
        right.setSingleton(Long.class, 2L);

        root.start();
        assertEquals(Arrays.asList("prepare left", "prepare right", "start left", "start right"), log);
        assertEquals("root", right.upFindSingleton(String.class));
        assertEquals(Integer.valueOf(1), right.leftFindSingleton(Integer.class));
        // left has no earlier sibling, so the lookup finds nothing even though right holds a Long.
        assertNull(left.leftFindSingleton(Long.class));
        assertEquals(Arrays.asList("left", "right"), root.findMutable(NAMES));

        EventDispatcher.fire(PING, "a");
        root.stop();
        EventDispatcher.fire(PING, "b");
        // Only "a" is heard: the listeners registered in start are gone after stop, so the second
        // fire reaches nobody.
        assertEquals(Arrays.asList("prepare left", "prepare right", "start left", "start right",
                "left heard a", "right heard a", "stop right", "stop left"), log);
    }

    private class Part extends Activator implements Prepare {
        private final String name;

        Part(String name) {
            this.name = name;
        }

        @Override
        public void prepare() {
            log.add("prepare " + name);
            addMutable(NAMES, name);
        }

        @Override
        public void start() {
            log.add("start " + name);
            listenEvent(PING, new Listener<String>() {
                @Override
                public void on(Event event, String param) {
                    log.add(name + " heard " + param);
                }
            });
        }

        @Override
        public void stop() {
            log.add("stop " + name);
        }
    }
}
