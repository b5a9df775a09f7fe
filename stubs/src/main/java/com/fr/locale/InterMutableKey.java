// Replacement for the framework's locale keys: Path collects the LocaleMarkers of the bundles to load.
package com.fr.locale;

import com.fr.module.StableKey;

public enum InterMutableKey implements StableKey<LocaleMarker> {
    Path
}
