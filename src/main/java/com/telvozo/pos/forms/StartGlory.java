package com.telvozo.pos.forms;

import com.telvozo.controllers.GloryController;
import com.telvozo.pos.util.AppVarUtils;
import com.valvidex.fcc.service.FCCClient;

import java.awt.Dimension;
import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the till's Glory cash machine screen, for the account running the till, with both Glory
 * permissions.
 */
public class StartGlory {

    public static void main(String[] args) {
        Application.launch(GloryApplication.class, args);
    }

    /**
     * Loads the Glory screen in the stage, starts its controller and shows it.
     */
    public static GloryController open(Stage stage) throws IOException {
        FXMLLoader loader = new FXMLLoader(StartGlory.class.getResource("/com/telvozo/views/glory.fxml"));
        Parent root = loader.load();
        GloryController controller = loader.getController();
        AppView app = () -> System.getProperty("user.name");
        Dimension screen = AppVarUtils.getScreenDimension();
        stage.setTitle("Réglement Monnayeur");
        stage.setScene(new Scene(root, screen.getWidth() * 0.7, screen.getHeight() * 0.8));
        controller.init(stage, FCCClient.getFccInstance(), true, true, app);
        stage.show();
        return controller;
    }

    public static class GloryApplication extends Application {

        @Override
        public void start(Stage stage) throws IOException {
            open(stage);
        }
    }
}
