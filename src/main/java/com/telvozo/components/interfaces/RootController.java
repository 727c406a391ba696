package com.telvozo.components.interfaces;

import javafx.stage.Stage;

/**
 * A controller of a window's view, started once its view is loaded.
 */
public interface RootController {

    void init(Stage stage);

    void init(Stage stage, Object object);

    void init(Stage stage, Object... objects);
}
