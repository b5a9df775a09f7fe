// Replacement for the framework's module tree: nodes hold an activator, singletons and (at the root) the mutables.
package com.fr.module;

import com.fr.module.extension.Prepare;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Module {

    private final Activator activator;
    private Module parent;
    private final List<Module> children = new CopyOnWriteArrayList<Module>();
    private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<Class<?>, Object>();
    private final Map<StableKey<?>, List<Object>> mutables = new ConcurrentHashMap<StableKey<?>, List<Object>>();

    public Module(Activator activator) {
        this.activator = activator;
        if (activator != null) {
            activator.setModule(this);
        }
    }

    public Module addChild(Module child) {
        child.parent = this;
        children.add(child);
        return child;
    }

    public <T> void setSingleton(Class<T> type, T value) {
        singletons.put(type, value);
    }

    /**
     * Looks in this node, then in each node up to the root.
     */
    public <T> T upFindSingleton(Class<T> type) {
        for (Module m = this; m != null; m = m.parent) {
            Object found = m.singletons.get(type);
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    /**
     * Looks in this node and its left siblings (nearest first), then the same from each ancestor up to the root.
     */
    public <T> T leftFindSingleton(Class<T> type) {
        for (Module m = this; m != null; m = m.parent) {
            List<Module> row = m.parent == null ? Collections.singletonList(m) : m.parent.children;
            for (int i = row.indexOf(m); i >= 0; i--) {
                Object found = row.get(i).singletons.get(type);
                if (found != null) {
                    return type.cast(found);
                }
            }
        }
        return null;
    }

    /**
     * Mutables are kept at the root, so the part that reads a key sees what every module added.
     */
    public <T> void addMutable(StableKey<T> key, T[] values) {
        Collections.addAll(root().mutables.computeIfAbsent(key, k -> new CopyOnWriteArrayList<Object>()), values);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findMutable(StableKey<T> key) {
        List<Object> list = root().mutables.get(key);
        return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) list);
    }

    /**
     * Runs every prepare() in the tree, then every start(), parents before children, in the order added.
     */
    public void start() {
        for (Module m : all()) {
            if (m.activator instanceof Prepare) {
                ((Prepare) m.activator).prepare();
            }
        }
        for (Module m : all()) {
            if (m.activator != null) {
                m.activator.start();
            }
        }
    }

    /**
     * Stops the activators in the reverse order of start (a failing stop is logged) and removes the event listeners they added.
     */
    public void stop() {
        List<Module> all = all();
        Collections.reverse(all);
        for (Module m : all) {
            if (m.activator != null) {
                try {
                    m.activator.stop();
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger(Module.class).error(e.getMessage(), e);
                } finally {
                    m.activator.stopListening();
                }
            }
        }
    }

    private Module root() {
        Module m = this;
        while (m.parent != null) {
            m = m.parent;
        }
        return m;
    }

    private List<Module> all() {
        List<Module> list = new ArrayList<Module>();
        list.add(this);
        for (Module child : children) {
            list.addAll(child.all());
        }
        return list;
    }
}
