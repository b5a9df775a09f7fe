// Replacement for the framework's locale marker: a bundle path of localised texts and the scope it serves.
package com.fr.locale;

public final class LocaleMarker {

    private final String path;
    private final LocaleScope scope;

    private LocaleMarker(String path, LocaleScope scope) {
        this.path = path;
        this.scope = scope;
    }

    public static LocaleMarker create(String path, LocaleScope scope) {
        return new LocaleMarker(path, scope);
    }
}
