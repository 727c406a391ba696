/*
 * Drives the Glory screen by writing event XML to the till's event socket, then checks what the
 * screen shows, prints and records. Each test gets a fresh GloryScreen and its controller, which
 * is closed afterwards. The NOTE template builds Denomination elements whose face value is in
 * cents.
 */
package com.telvozo.controllers;

import static com.telvozo.controllers.GloryScreen.fx;
import static com.telvozo.controllers.GloryScreen.sendEvent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The machine's events, written to the till's event socket (port 55561), reach the Glory screen
 * that FCCClient registered.
 */
class EventHandleClassTest {

    /**
     * Arguments are the face value in cents, the device id and the piece count; the status is
     * always 2.
     */
    private static final String NOTE = "<Denomination cc=\"EUR\" fv=\"%d\" devid=\"%d\"><Piece>%d</Piece><Status>2</Status></Denomination>";

    private GloryScreen screen;
    private GloryController c;

    @BeforeEach
    void open() throws Exception {
        screen = new GloryScreen();
        c = screen.controller;
    }

    @AfterEach
    void close() {
        screen.close();
    }

    @Test
    void inventoryResponseFillsTheRows() throws Exception {
        // Sends a 10 € note ×7 and a 1 € coin ×9 as type 4 cash, plus 20 € ×2 in unit 4057 of the
        // note cassette.
        sendEvent("<InventoryResponse><Id>1</Id><SeqNo>7</SeqNo><User>glory</User><Cash type=\"4\">"
                + String.format(NOTE, 1000, 1, 7) + String.format(NOTE, 100, 2, 9) + "</Cash>"
                + "<CashUnits devid=\"1\"><CashUnit unitno=\"4057\" st=\"0\" nf=\"0\" ne=\"0\" max=\"300\">"
                + String.format(NOTE, 2000, 1, 2) + "</CashUnit></CashUnits></InventoryResponse>");
        // Waits for the first row to update before reading the others.
        screen.waitText(c.qtt_10, "7");
        assertEquals("9", fx(c.qtt_1::getText));
        // 7 × 10 € gives "70.00€" with a point, while the cassette label shows 2 × 20 € as "40.0€"
        // with one decimal.
        assertEquals("70.00€", fx(c.mt_10::getText));
        assertEquals("Exist", fx(c.status_10::getText));
        assertEquals("40.0€", fx(c.cassete_billet::getText));
    }

    @Test
    void statusChangeSetsTheGuidance() throws Exception {
        sendEvent("<StatusChangeEvent><Status>16</Status><Amount>0</Amount></StatusChangeEvent>");
        screen.waitText(c.guidance_label, "En attente de réapprovisionnement");
    }

    @Test
    void theTillClosesTheConnectionsThatTheMachineEndsOrResets() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 55561)) {
            // Sends a request with no event, ended by a NUL byte; the till is expected to close
            // the connection, so read() returns -1 within the 10-second timeout.
            socket.getOutputStream().write("<BbxEventRequest></BbxEventRequest>\0".getBytes(StandardCharsets.US_ASCII));
            socket.shutdownOutput();
            socket.setSoTimeout(10000);
            assertEquals(-1, socket.getInputStream().read());
        }
        try (Socket socket = new Socket("127.0.0.1", 55561)) {
            // A linger time of 0 makes the close send a reset instead of a normal end.
            socket.setSoLinger(true, 0);
        }
        // A later event still being handled shows that neither ending stopped the listener.
        sendEvent("<StatusChangeEvent><Status>16</Status><Amount>0</Amount></StatusChangeEvent>");
        screen.waitText(c.guidance_label, "En attente de réapprovisionnement");
    }

    @Test
    void cassetteRemovalPrintsAndRecordsItsContents() throws Exception {
        // Removal of the notes cassette holding 50 € ×3 and 10 € ×1 gives 150 + 10 = 160 €, which
        // is both printed and recorded.
        sendEvent("<GlyCashierEvent devid=\"1\" user=\"glory\"><eventCassetteInventoryOnRemoval><Cash type=\"2\">"
                + String.format(NOTE, 5000, 1, 3) + String.format(NOTE, 1000, 1, 1)
                + "</Cash></eventCassetteInventoryOnRemoval></GlyCashierEvent>");
        screen.waitPrinted("Etat de Cassette billets avant l'ouverture");
        assertTrue(screen.printed().contains("Total cassette : 160,00 €"));
        assertEquals("160,00 €", screen.movement("prélèvement de Cassette").getAmount());
    }
}
