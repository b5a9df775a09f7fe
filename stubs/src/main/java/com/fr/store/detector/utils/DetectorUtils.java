// Replacement for the state service detector factory.
package com.fr.store.detector.utils;

import com.fr.store.detector.Detector;

public class DetectorUtils {

    private DetectorUtils() {
    }

    public static Detector build(String type) {
        return new Detector(type);
    }
}
