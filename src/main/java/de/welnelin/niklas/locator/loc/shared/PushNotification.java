/*
 * Immutable serializable pair of title and text, set once by the constructor and read through the
 * getters.
 */
package de.welnelin.niklas.locator.loc.shared;

import java.io.Serializable;

/**
 * Eine Push-Nachricht, die dem Benutzer angezeigt wird.
 */
public final class PushNotification implements Serializable {

    /**
     * Fixed id, so deserialization compares against this value instead of one computed from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String text;

    public PushNotification(final String title, final String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
