/*
 * Drives the Glory till screen end to end through GloryScreen. Each test opens a fresh screen with
 * an empty entrance file, presses the controller's buttons, then checks labels, recorded
 * movements, printed reports and the inventory. Cash reaches the machine as lines written to the
 * entrance file before Entrée or Change is pressed. stock() validates such an Entrée and reopens
 * the screen, so the new screen's mark lies past that movement and later lookups cannot match it.
 * Counts on the entrance screen read like 26.00€, while Sortie totals, movements and report totals
 * read like 26,00 €.
 */
package com.telvozo.controllers;

import static com.telvozo.controllers.GloryScreen.fx;
import static com.telvozo.controllers.GloryScreen.putInEntrance;
import static com.telvozo.controllers.GloryScreen.sendEvent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.controlFX.TransactionMoneyView;
import com.telvozo.format.Formats;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GloryControllerTest {

    /**
     * Replaced by stock(), which closes this screen and opens another.
     */
    private GloryScreen screen;
    /**
     * Always the controller of the current screen; open() reassigns it together with screen, so
     * after stock() the fields refer to the reopened window.
     */
    private GloryController c;

    @BeforeEach
    void open() throws Exception {
        // Empties the entrance first, so lines left by an earlier test are not counted by this
        // test's Entrée.
        putInEntrance("");
        screen = new GloryScreen();
        c = screen.controller;
    }

    @AfterEach
    void close() {
        screen.close();
    }

    /** Puts cash in the machine through an Entrée, then opens the screen again. */
    private void stock(String entrance) throws Exception {
        putInEntrance(entrance);
        screen.click(c.btn_entree);
        // A total still starting with "0" means the entrance lines have not been counted yet.
        screen.waitFor("the count", () -> !fx(c.total_entree_caisse::getText).startsWith("0"));
        screen.click(c.btn_valid);
        // Waits until the Entrée is recorded before closing, so the reopened screen's mark() lies
        // past it.
        screen.movement("Entrée");
        screen.close();
        open();
    }

    private void refreshInventory() {
        // Cleared first so the wait below needs a fresh answer, not the value already shown.
        fx(() -> c.fond_caisse_inventory.setText(""));
        screen.click(c.btn_inventory);
        screen.waitFor("the inventory", () -> !fx(c.fond_caisse_inventory::getText).isEmpty());
    }

    /** Shows the inventory until the pieces of a denomination are those expected. */
    private void waitInventory(Label qtt, int expected) {
        // Asks for a new inventory on each poll, so the count can catch up after the machine has
        // moved cash.
        screen.waitFor(qtt.getId() + " = " + expected, () -> {
            refreshInventory();
            return pieces(qtt) == expected;
        });
    }

    private static int pieces(Label qtt) {
        // Throws NumberFormatException if the label holds anything but an integer.
        return Integer.parseInt(fx(qtt::getText));
    }

    private void typeQuantity(TextField field, String quantity) {
        fx(() -> field.setText(quantity));
    }

    /** Runs the steps while the machine cannot keep its cash: its recycler's file is a folder. */
    private void whileTheMachineCannotKeepItsCash(Runnable steps) throws Exception {
        Path recycler = Paths.get("glory-machine", "recycler.txt");
        // Any existing recycler file is removed, so a folder can take its name.
        Files.deleteIfExists(recycler);
        Files.createDirectories(recycler);
        try {
            steps.run();
        } finally {
            // In finally so later tests never find the folder, even when the steps throw;
            // Files.delete needs the folder to be empty.
            Files.delete(recycler);
        }
    }

    private void waitFailure() {
        screen.waitFor("the failure", () -> fx(c.guidance_label::getText).startsWith("Echec de l'opération"));
    }

    @Test
    void openShowsStatusMenuAndInventory() {
        assertEquals("Monnayeur Pret", fx(c.guidance_label::getText));
        // The menu holds twelve children.
        assertEquals(12, fx(() -> c.pane_menu.getChildren().size()));
        assertTrue(fx(() -> c.pane_main.getChildren().contains(c.pane_menu)));
        assertEquals("0.50€", fx(c.label_0_5::getText));
        assertTrue(fx(c.mt_0_5::getText).endsWith("€"));
        // The status of a denomination is one of these five words.
        assertTrue(fx(c.status_0_5::getText).matches("Vide|Presque vide|Exist|Presque plein|Plein"));
    }

    @Test
    void entreeValidRecordsAndPrintsTheCountedCash() throws Exception {
        // Each line is a denomination in cents and a count: 4 × 5.00 + 3 × 2.00 gives the 26.00€
        // awaited below.
        putInEntrance("500 4\n200 3\n");
        screen.click(c.btn_entree);
        assertEquals("Entrée Caisse Glory", fx(c.title::getText));
        screen.waitText(c.total_entree_caisse, "26.00€");
        screen.waitText(c.qtt_5, "4");
        screen.waitText(c.mt_2, "6.00€");
        // Once counted, the entrance file is emptied.
        assertEquals("", new String(Files.readAllBytes(GloryScreen.ENTRANCE)));

        screen.click(c.btn_valid);
        TransactionMoneyView movement = screen.movement("Entrée");
        // The movement amount is compared in the same currency format it is recorded in.
        assertEquals(Formats.CURRENCY.formatValue(26.0), movement.getAmount());
        screen.waitPrinted("Rapport d'entrée d'argent");
        // Report lines show the denomination with a dot and the amount in the comma format: 4 ×
        // 5.00€ = 20,00 €.
        assertTrue(screen.printed().contains("5.00€ x 4 = 20,00 €\n"));
        assertTrue(screen.printed().contains("Total Entrée : 26,00 €"));
    }

    @Test
    void entreeValidThatFailsPrintsNothingAndCanBeCancelled() throws Exception {
        putInEntrance("500 1\n");
        screen.click(c.btn_entree);
        screen.waitText(c.total_entree_caisse, "5.00€");
        // Validating while the recycler file is a folder must end on the failure guidance.
        whileTheMachineCannotKeepItsCash(() -> {
            screen.click(c.btn_valid);
            waitFailure();
        });
        // A failed validation prints no entry report.
        assertFalse(screen.printed().contains("Rapport d'entrée d'argent"));

        // Fired with runLater rather than click(), so the test thread does not wait for the
        // handler and can answer the confirmation it shows.
        Platform.runLater(c.btn_back::fire);
        screen.confirm();
        screen.waitText(c.title, "Réglement Monnayeur");
    }

    @Test
    void entreeCancelGivesTheCashBack() throws Exception {
        // Read before the Entrée; after cancelling, the count of tens must come back to this
        // value.
        int tens = pieces(c.qtt_10);
        putInEntrance("1000 2\n");
        screen.click(c.btn_entree);
        screen.waitText(c.total_entree_caisse, "20.00€");

        Platform.runLater(c.btn_leave::fire);
        screen.confirm();
        screen.waitText(c.title, "Réglement Monnayeur");
        screen.waitText(c.guidance_label, "Monnayeur Pret");
        // A cancelled entry records no Entrée movement.
        assertFalse(screen.moved("Entrée"));
        waitInventory(c.qtt_10, tens);
    }

    @Test
    void inventoryShowsEachDenominationAndPrints() throws Exception {
        stock("5000 3\n");
        int fifties = pieces(c.qtt_50);
        // stock() adds three, but earlier tests may have left more, so only a lower bound holds.
        assertTrue(fifties >= 3);
        // The amount is pieces × 50 with two decimals and a dot, e.g. 4 pieces gives "200.00€".
        assertEquals(String.format(Locale.ROOT, "%.2f€", 50.0 * fifties), fx(c.mt_50::getText));
        assertNotEquals("Vide", fx(c.status_50::getText));

        screen.click(c.print_btn);
        screen.waitPrinted("Inventaire Glory");
        assertTrue(screen.printed().contains("50.00€ x " + fifties + " = "));
        assertTrue(screen.printed().contains("Cassette billets :"));
    }

    @Test
    void sortieChecksQuantitiesThenExtractsRecordsAndPrints() throws Exception {
        stock("500 5\n");
        int fives = pieces(c.qtt_5);
        screen.click(screen.menu("Sortie"));
        assertEquals("Sortie Caisse Glory", fx(c.title::getText));

        // A non-numeric quantity turns the field red.
        typeQuantity(c.qtt_sortie_5, "abc");
        screen.click(c.btn_qtt_5);
        assertTrue(fx(c.qtt_sortie_5::getStyle).contains("red"));
        // One more than the machine holds is refused as well.
        typeQuantity(c.qtt_sortie_5, String.valueOf(fives + 1));
        screen.click(c.btn_qtt_5);
        assertTrue(fx(c.qtt_sortie_5::getStyle).contains("red"));

        typeQuantity(c.qtt_sortie_5, "2");
        screen.click(c.btn_qtt_5);
        // A valid 2 × 5.00 gives 10,00 € on both the line and the total.
        assertTrue(fx(c.qtt_sortie_5::getStyle).contains("black"));
        assertEquals("10,00 €", fx(c.mt_5::getText));
        assertEquals("10,00 €", fx(c.total_sortie::getText));

        screen.click(c.btn_extract);
        assertEquals("10,00 €", screen.movement("Sortie").getAmount());
        screen.waitPrinted("Total extrait : 10,00 €");
        // The two extracted coins leave the recycler's count.
        waitInventory(c.qtt_5, fives - 2);
    }

    @Test
    void collecterMovesTheQuantityToTheCassette() throws Exception {
        stock("100 8\n");
        int euros = pieces(c.qtt_1);
        screen.click(screen.menu("Sortie"));
        typeQuantity(c.qtt_sortie_1, "5");
        screen.click(c.btn_qtt_1);
        screen.click(c.btn_collect);

        // Collecting records a Collecte movement of 5 × 1.00 instead of a Sortie.
        assertEquals("5,00 €", screen.movement("Collecte").getAmount());
        screen.waitPrinted("Rapport de collect ");
        assertTrue(screen.printed().contains("1.00€ x 5 = 5,00 €"));
        waitInventory(c.qtt_1, euros - 5);
    }

    @Test
    void changeGivesBackOnlyTheSameTotal() throws Exception {
        stock("200 5\n");
        int twos = pieces(c.qtt_2);
        // The 10.00 note put in for change; after validation the screen switches to Sortie,
        // showing the stocked twos.
        putInEntrance("1000 1\n");
        screen.click(c.btn_change);
        screen.waitText(c.total_entree_caisse, "10.00€");
        screen.click(c.btn_valid);
        screen.movement("Entrée");
        screen.waitText(c.title, "Sortie Caisse Glory");
        screen.waitText(c.qtt_2, String.valueOf(twos));

        typeQuantity(c.qtt_sortie_2, "1");
        screen.click(c.btn_qtt_2);
        screen.click(c.btn_extract);
        // 1 × 2.00 does not equal the 10.00 put in, so the total turns red and nothing is
        // extracted.
        assertTrue(fx(c.total_sortie::getStyle).contains("red"));
        assertFalse(screen.moved("Sortie"));

        // 5 × 2.00 matches the 10.00 put in, so the extraction goes through.
        typeQuantity(c.qtt_sortie_2, "5");
        screen.click(c.btn_qtt_2);
        assertTrue(fx(c.qtt_sortie_2::getStyle).contains("black"));
        screen.click(c.btn_extract);
        assertEquals("10,00 €", screen.movement("Sortie").getAmount());
        screen.waitPrinted("Total entrée : 10,00 €");
        assertTrue(screen.printed().contains("Total rendu : 10,00 €"));
    }

    @Test
    void collectSurplusKeepsSixtyCoins() throws Exception {
        // 70 twos added on top of any already held; the surplus above 60 is collected, e.g. 75
        // held prints "2.00€ x 15".
        stock("200 70\n");
        int twos = pieces(c.qtt_2);
        screen.click(c.btn_collectSurPlus);
        screen.waitPrinted("Rapport de collect du surplus");
        assertTrue(screen.printed().contains("2.00€ x " + (twos - 60) + " = "));
        // The button's text returns to "Collect surplus" when the operation ends.
        screen.waitText(c.btn_collectSurPlus, "Collect surplus");
        screen.waitText(c.qtt_2, "60");
        screen.click(screen.menu("Sortie"));
        // The Sortie screen shows the same 60.
        assertEquals("60", fx(c.qtt_2::getText));
    }

    @Test
    void collectSurplusThatFailsGivesTheMenuBack() throws Exception {
        // The button must get its text back even while the machine cannot keep its cash.
        whileTheMachineCannotKeepItsCash(() -> {
            screen.click(c.btn_collectSurPlus);
            screen.waitText(c.btn_collectSurPlus, "Collect surplus");
        });
        waitFailure();
        // After the failure the menu can be used again.
        assertFalse(fx(c.pane_menu::isDisabled));
    }

    @Test
    void clapetOpensAndCloses() {
        screen.click(c.btn_open_close_clapet);
        // The button's text switches to the other action on each click.
        assertEquals("Femeture du Clapet", fx(c.btn_open_close_clapet::getText));
        screen.waitText(c.guidance_label, "Monnayeur Pret");
        screen.click(c.btn_open_close_clapet);
        assertEquals("Ouverture du Clapet", fx(c.btn_open_close_clapet::getText));
    }

    @Test
    void rejectGivesBackTheCoinsOfTheEntrance() throws Exception {
        // One note line and one coin line.
        putInEntrance("1000 1\n50 4\n");
        screen.click(c.btn_reject);
        screen.waitText(c.btn_reject, "Rejet pièces");
        // Rejecting removes only the coin line from the entrance file; the note line stays.
        assertEquals("1000 1\n", new String(Files.readAllBytes(GloryScreen.ENTRANCE)));
    }

    @Test
    void resetAndRebootAreRecordedAndEndReady() {
        screen.click(c.btn_reset);
        // Each operation records a movement named after it and ends with the machine ready.
        screen.movement("Reset");
        screen.waitText(c.btn_reset, "Reset");
        screen.waitText(c.guidance_label, "Monnayeur Pret");

        screen.click(c.btn_reboot);
        screen.movement("Reboot");
        screen.waitText(c.btn_reboot, "Reboot");
        screen.waitText(c.guidance_label, "Monnayeur Pret");
    }

    @Test
    void cassettesUnlockAndLock() throws Exception {
        // Each lock button's graphic is an ImageView whose image shows the cassette's state.
        ImageView notes = (ImageView) c.lockRBButton.getGraphic();
        ImageView coins = (ImageView) c.lockRCButton.getGraphic();
        screen.click(c.unlock_cassette_billet);
        assertEquals("Ouverture de porte cassette billets", screen.movement("Déverrouillage").getDescription());
        // After unlocking the note cassette its button shows image_lock; pressing it brings
        // image_unlock back.
        screen.waitFor("the notes icon", () -> fx(notes::getImage) == c.image_lock);
        screen.click(c.lockRBButton);
        screen.waitFor("the notes icon", () -> fx(notes::getImage) == c.image_unlock);
        // Moves the baseline past the first Déverrouillage, so the next movement() call finds only
        // the coin cassette's.
        screen.mark();

        screen.click(c.lockRCButton);
        assertEquals("Ouverture de porte cassette pièces", screen.movement("Déverrouillage").getDescription());
        screen.waitFor("the coins icon", () -> fx(coins::getImage) == c.image_lock);
        screen.click(c.unlock_cassette_peice);
        screen.waitFor("the coins icon", () -> fx(coins::getImage) == c.image_unlock);
    }

    @Test
    void mouvementsListsTodayThenYesterday() {
        screen.click(c.btn_reset);
        TransactionMoneyView reset = screen.movement("Reset");
        screen.waitText(c.btn_reset, "Reset");
        screen.click(screen.menu("Mouvements"));
        assertEquals("Aujourd'hui", fx(c.jdate::getText));
        // Waits until the name column is laid out at least 60 pixels wide.
        screen.waitFor("a readable column", () -> fx(c.name::getWidth) >= 60);
        // Today's list holds the Reset just recorded, matched by id.
        assertTrue(fx(() -> c.tableView.getItems().stream()
                .anyMatch(row -> ((TransactionMoneyView) row).getId().equals(reset.getId()))));

        screen.click(c.btn_previous_date);
        assertEquals("Hier", fx(c.jdate::getText));
        assertTrue(fx(c.btn_next_date::isVisible));
        // Yesterday's list does not hold it, and the next-date button is shown to go back.
        assertFalse(fx(() -> c.tableView.getItems().stream()
                .anyMatch(row -> ((TransactionMoneyView) row).getId().equals(reset.getId()))));
        screen.click(c.btn_next_date);
        assertEquals("Aujourd'hui", fx(c.jdate::getText));
    }

    @Test
    void fondDeCaisseShowsTheRecyclerTotal() throws Exception {
        // Read before stock(), which reopens the screen and replaces c.
        double before = (Double) Formats.CURRENCY.parseValue(fx(c.fond_caisse::getText));
        stock("1000 1\n");
        screen.click(screen.menu("Fond de caisse"));
        assertEquals("Fond de Caisse monnayeur", fx(c.title::getText));
        assertTrue(fx(() -> c.pane_infos_global.getChildren().contains(c.pane_info_fdc)));
        // The 10.00 note put in by stock() raises the total by exactly 10.
        assertEquals(before + 10, (Double) Formats.CURRENCY.parseValue(fx(c.fond_caisse::getText)), 0.001);
    }

    @Test
    void annulerDepotCancelsTheCashIn() throws Exception {
        // An event written straight to the till's socket, after which the test waits for the
        // deposit guidance.
        sendEvent("<StatusChangeEvent><Status>3</Status><Amount>0</Amount></StatusChangeEvent>");
        screen.waitText(c.guidance_label, "En attente de dépôt");
        screen.click(screen.menu("Annuler dépôt"));
        assertEquals("0,00 €", screen.movement("Annulation dépôt").getAmount());
    }

    @Test
    void cassetteContentViewsAndBack() {
        screen.click(c.btn_inventory);
        // The coin cassette's view swaps the guidance pane for the filter title and fills the
        // money pane with the filter pane.
        screen.click(c.btn_cassette_peice);
        assertEquals("Contenu de la cassette pièces", fx(c.title_filter_inventory::getText));
        assertTrue(fx(() -> c.pane_message.getChildren().contains(c.pane_title_filter_inventory)));
        assertTrue(fx(() -> c.pane_info_money.getChildren().contains(c.pane_info_filter)));
        // Back restores the guidance pane.
        screen.click(c.btn_back_filter);
        assertTrue(fx(() -> c.pane_message.getChildren().contains(c.pane_guidance)));

        screen.click(c.btn_cassette_billet);
        assertEquals("Contenu de la cassette billets", fx(c.title_filter_inventory::getText));
        assertTrue(fx(() -> c.pane_info_money.getChildren().contains(c.pane_info_banknotes)));
        screen.click(c.btn_back_filter);
        assertEquals("Inventaire Glory", fx(c.title::getText));

        screen.click(c.btn_cassette_peice);
        // Leaving from a cassette view returns to the main screen, and opening the inventory again
        // shows its normal pane.
        screen.click(c.btn_leave);
        screen.waitText(c.title, "Réglement Monnayeur");
        screen.click(c.btn_inventory);
        assertTrue(fx(c.pane_info_inventory::isVisible));
    }
}
