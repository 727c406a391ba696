/*
 * Opens the Glory screen on a new stage on the JavaFX thread and gives the tests blocking helpers
 * around it. fx() runs any UI call on the FX thread and waits for its result; waitFor() polls a
 * condition from the test thread every 100 ms for up to 40 s. mark() stores the printer file's
 * size and the last movement id; printed(), movement() and moved() then look only past that point.
 * The entrance file and the event socket feed the machine, and the movements are read through
 * TransactionMoneyService for the hour around now.
 */
package com.telvozo.controllers;

import com.telvozo.controlFX.TransactionMoneyView;
import com.telvozo.pos.forms.StartGlory;

import fr.brivevio.procaisse.services.TransactionMoneyService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The Glory screen opened as the program's start opens it, against the device stand-in, under
 * Xvfb; the tests run in target/, where the entrance and printer files are.
 */
final class GloryScreen implements AutoCloseable {

    /**
     * Paths relative to the working directory, shared by every screen and test.
     */
    static final Path ENTRANCE = Paths.get("glory-entrance.txt");
    static final Path PRINTER = Paths.get("printer.txt");

    static {
        // Runs once per JVM, on class loading. Implicit exit is turned off because each test
        // closes its only stage, and the FX platform would otherwise shut down with the last
        // window.
        Platform.startup(() -> Platform.setImplicitExit(false));
    }

    final GloryController controller;
    private final Stage stage;
    private long printed;
    private int lastMovement;

    GloryScreen() throws IOException {
        // A Stage must be created on the FX thread.
        stage = fx(() -> new Stage());
        controller = fx(() -> StartGlory.open(stage));
        // The screen counts as open once a status label is filled.
        waitFor("the inventory", () -> !fx(controller.status_5::getText).isEmpty());
        // Ignores whatever earlier screens printed or recorded.
        mark();
    }

    @Override
    public void close() {
        fx(stage::close);
    }

    /**
     * Blocks the calling thread until the task has run. It must never be called on the FX thread,
     * since join() would wait for a task queued behind the running one. Failures come back wrapped
     * in a CompletionException.
     */
    static <T> T fx(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    static void fx(Runnable task) {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /**
     * The condition runs on the calling thread, so it must read the UI through fx().
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void click(Button button) {
        // fire() runs the button's handler at once, so this returns only when the handler has
        // returned.
        fx(button::fire);
    }

    Button menu(String text) {
        // Every menu child is cast to Button; get() throws when no button carries the text.
        return (Button) fx(() -> controller.pane_menu.getChildren().stream()
                .filter(node -> text.equals(((Button) node).getText())).findFirst().get());
    }

    void waitText(Labeled label, String text) {
        waitFor(label.getId() + " = " + text, () -> text.equals(fx(label::getText)));
    }

    /** Answers OK to the confirmation that the screen shows. */
    void confirm() {
        // Polls until a window rooted in a DialogPane exists, then presses its OK button.
        waitFor("the confirmation", () -> fx(GloryScreen::dialog) != null);
        fx(() -> ((Button) dialog().lookupButton(ButtonType.OK)).fire());
    }

    private static DialogPane dialog() {
        for (Window window : Window.getWindows()) {
            Node root = window.getScene().getRoot();
            if (root instanceof DialogPane) {
                return (DialogPane) root;
            }
        }
        return null;
    }

    /** From now on, printed() and movement() see only what comes next. */
    void mark() throws IOException {
        // A byte offset: e.g. 120 bytes at mark and 180 now means printed() decodes only the 60
        // new bytes.
        printed = Files.exists(PRINTER) ? Files.size(PRINTER) : 0;
        List<TransactionMoneyView> movements = movements();
        // The id of the list's last row becomes the baseline; later lookups keep only rows with a
        // greater id.
        lastMovement = movements.isEmpty() ? 0 : movements.get(movements.size() - 1).getId();
    }

    String printed() throws IOException {
        byte[] all = Files.exists(PRINTER) ? Files.readAllBytes(PRINTER) : new byte[0];
        return new String(all, (int) printed, (int) (all.length - printed), StandardCharsets.UTF_8);
    }

    void waitPrinted(String text) {
        waitFor("the report " + text, () -> {
            try {
                return printed().contains(text);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static List<TransactionMoneyView> movements() {
        long now = System.currentTimeMillis();
        // The window spans one hour before and after now.
        return TransactionMoneyService.getInstance(() -> "test")
                .getOListTransactionGloryBetween(new Date(now - 3600000), new Date(now + 3600000));
    }

    /** Waits for the movement recorded since mark(): its kind, amount and description. */
    TransactionMoneyView movement(String name) {
        // A one-cell array carries the match out of the lambda. peek stores each matching row, so
        // the last match in list order is returned.
        TransactionMoneyView[] found = new TransactionMoneyView[1];
        waitFor("the movement " + name, () -> movements().stream()
                .filter(row -> row.getId() > lastMovement && row.getName().equals(name))
                .peek(row -> found[0] = row).count() > 0);
        return found[0];
    }

    boolean moved(String name) {
        return movements().stream().anyMatch(row -> row.getId() > lastMovement && row.getName().equals(name));
    }

    static void putInEntrance(String lines) throws IOException {
        // Replaces the whole file with these lines.
        Files.write(ENTRANCE, lines.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends an event to the till's event socket, as the machine does. */
    static void sendEvent(String xml) throws IOException {
        // Frames the XML in BbxEventRequest and ends it with a single zero byte.
        try (Socket socket = new Socket("127.0.0.1", 55561); OutputStream out = socket.getOutputStream()) {
            out.write(("<BbxEventRequest>" + xml + "</BbxEventRequest>").getBytes(StandardCharsets.US_ASCII));
            out.write(0);
        }
    }
}
