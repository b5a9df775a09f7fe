/*
 * A static map from module id to detector, filled by register() and read by id or as a whole;
 * reset() empties it.
 */
package com.fr.decision.api.registry;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The management modules a user may be let into, by module id (the refer of @VisitRefer).
 * Registering a second detector with the same id replaces the first.
 */
public class VisitDetectorRegistry {

    /**
     * A ConcurrentHashMap, so registering and lookups can run on different threads without a lock;
     * it accepts no null key.
     */
    private static final Map<String, VisitDetector> DETECTORS = new ConcurrentHashMap<String, VisitDetector>();

    private VisitDetectorRegistry() {
    }

    public static void register(VisitDetector detector) {
        if (detector != null) {
            DETECTORS.put(detector.getId(), detector);
        }
    }

    /**
     * @return the detector of the module, or null when none is registered for it
     */
    public static VisitDetector getDetector(String id) {
        // Guards the lookup, since a null id would make the map throw.
        return id == null ? null : DETECTORS.get(id);
    }

    public static List<VisitDetector> getDetectors() {
        // A copy in no set order; later registrations do not show in it.
        return new ArrayList<VisitDetector>(DETECTORS.values());
    }

    public static void reset() {
        DETECTORS.clear();
    }
}
