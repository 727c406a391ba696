package com.telvozo.pos.forms;

/**
 * What the screens need of the running till.
 */
public interface AppView {

    /** @return the name of the user signed in to the till */
    String getUserName();
}
