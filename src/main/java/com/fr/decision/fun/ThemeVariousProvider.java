/*
 * Supplies a theme's name, display text and cover image path.
 */
package com.fr.decision.fun;

/**
 * A theme a plugin offers.
 */
public interface ThemeVariousProvider {

    String name();

    String text();

    String coverPath();
}
