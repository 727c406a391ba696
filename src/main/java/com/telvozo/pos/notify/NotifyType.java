/*
 * Gives each notification kind the background colour of its label; only errors are defined.
 */
package com.telvozo.pos.notify;

import java.awt.Color;

public enum NotifyType {

    ERROR_NOTIFICATION(new Color(192, 57, 43));

    private final Color background;

    NotifyType(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }
}
