/*
 * Supplies a login page's name, text, cover path, image path and image size.
 */
package com.fr.decision.fun;

/**
 * A login page a plugin offers.
 */
public interface LoginPageProvider {

    String name();

    String text();

    String coverPath();

    int imgWidth();

    int imgHeight();

    String imgPath();
}
