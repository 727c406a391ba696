/*
 * Names a screen corner by two flags that NotifyWindow reads to place its window; only the
 * bottom-right corner is defined.
 */
package com.telvozo.pos.notify;

/**
 * The screen corner at which a notification shows.
 */
public enum NPosition {

    BOTTOM_RIGHT(true, true);

    private final boolean right;
    private final boolean bottom;

    NPosition(boolean right, boolean bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isBottom() {
        return bottom;
    }
}
