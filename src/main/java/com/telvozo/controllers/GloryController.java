package com.telvozo.controllers;

import com.valvidex.fcc.service.BrueBoxServiceCallbackHandler;
import com.valvidex.fcc.service.BrueBoxServiceStub;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitsType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashinCancelResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.ChangeResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.EndReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.PowerControlResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.ReplenishmentFromEntranceCancelResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyCollectionContainerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyDenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyInfosType;
import com.valvidex.fcc.service.BrueBoxServiceStub.RequireVerifyMixStackerType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartReplenishmentFromEntranceResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.StatusResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponseType;
import com.valvidex.fcc.service.FCCClient;
import com.valvidex.fcc.service.FCCConst;
import com.valvidex.fcc.service.IUserInterface;
import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.components.interfaces.DenominationRow;
import com.telvozo.components.interfaces.RootController;
import com.telvozo.controlFX.TransactionMoneyView;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.glory.POSSimple.Collect;
import fr.brivevio.procaisse.services.TransactionMoneyService;

import java.awt.Toolkit;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

/**
 * Implements RootController for the window life cycle (the three init overloads) and
 * IUserInterface so that registerEventListener can hand this object to the device client as its
 * event handler; UI writes made from device callbacks go through Platform.runLater so they land on
 * the FX application thread.
 */
public class GloryController implements RootController, IUserInterface {

    /**
     * Set only by the varargs init; both default to false, and loadMenu then rebuilds an empty
     * menu because neither the basic nor the advanced button set is granted.
     */
    private boolean has_advanced_functions_glory_permission;
    private boolean has_functions_glory_permission;
    /**
     * True while a reset is running and cleared in both reset callbacks; loadSortie, loadEntree,
     * collectSurPlus, the exit-cover methods, rejectCoinAndNote and cancelTransaction refuse to
     * start while it is true.
     */
    private boolean gloryOccuped = false;
    private AppView m_App;

    /**
     * Day whose movements the history table shows; previous and next move it one calendar day and
     * setTime turns it into the dateStart/dateEnd query window.
     */
    private Date date = new Date();
    private Date dateStart;
    private Date dateEnd;
    private Stage stage;
    /**
     * Set to "collectSurPlus" by collectSurPlus so the shared collect callbacks know to restore
     * btn_collectSurPlus and, in fccCollectToCst, to save a surplus transaction; set back to an
     * empty string once handled.
     */
    private String typeCollection;
    /**
     * Last status code given to setGuidance(msg, status), or -1 after a plain message;
     * cancelTransaction compares it with 3.
     */
    private int status = 0;
    /**
     * One loader node shared by disableButton; a JavaFX node has a single parent, so disabling a
     * second button moves the animation away from the first.
     */
    ImageView imageLoading;

    //View elements
    @FXML
    Button btn_next_date, btn_previous_date, lockRBButton, lockRCButton;
    @FXML
    Button btnClose;
    @FXML
    TableView tableView;
    @FXML
    TableColumn id, name, amount, date_transaction, hour_transaction, user, description;
    @FXML
    Label jdate;
    @FXML
    GridPane pane_main, pane_menu, pane_fond_caisse, pane_back, pane_money, pane_infos_global,
            pane_info_sortie, pane_mouvements, pane_info_inventory, pane_info_entree, pane_info_fdc,
            pane_footer, pane_cassette;
    @FXML
    Label title, guidance_label, qtt_2, qtt_1, qtt_0_5, qtt_0_2, qtt_0_1, qtt_0_05, qtt_0_02, qtt_0_01, cassette_piece, status_2, status_1, status_0_5, status_0_2, status_0_1, status_0_05, status_0_02, status_0_01, qtt_5, qtt_10, qtt_20, qtt_50, cassete_billet, status_5, status_10, status_20, status_50;
    @FXML
    Label mt_5, mt_10, mt_20, mt_50, label_0_01, label_0_02, label_0_05, label_0_10, label_0_20, label_0_5, label_1, label_2, cofbLabel;
    @FXML
    TextField qtt_sortie_0_01, qtt_sortie_0_02, qtt_sortie_0_05, qtt_sortie_0_1, qtt_sortie_0_2, qtt_sortie_0_5, qtt_sortie_1, qtt_sortie_2, qtt_sortie_5, qtt_sortie_10, qtt_sortie_20, qtt_sortie_50;
    @FXML
    Button btn_qtt_5, btn_qtt_10, btn_qtt_20, btn_qtt_50, btn_qtt_0_01, btn_qtt_0_02, btn_qtt_0_05, btn_qtt_0_1, btn_qtt_0_2, btn_qtt_0_5, btn_qtt_1, btn_qtt_2;
    @FXML
    Label label_5, label_10, label_20, label_50, label_cst, fond_caisse_inventory, total_glory, total_entree_caisse, fond_caisse, mt_2, mt_1, mt_0_5, mt_0_2, mt_0_1, mt_0_05, mt_0_02, mt_0_01;
    @FXML
    Button btn_back, btn_open_close_clapet, btn_leave, print_btn, btn_print_cassette, btn_valid, btn_extract, btn_collect, btn_print_filter_cassette;
    @FXML
    Label icon_2, icon_1, icon_0_5, icon_0_2, icon_0_1, icon_0_05, icon_0_02, icon_0_01, icon_5, icon_10, icon_20, icon_50, icon_100, icon_200, icon_500;
    @FXML
    GridPane pane_status_coins, pane_qtt_sortie_coins, pane_lack_of_fdc_coins, pane_status_banknotes, pane_qtt_sortie_banknotes,
            pane_mt_banknotes, pane_mt_banknotes_cst, pane_lack_of_fdc_banknotes, pane_lack_of_fdc_banknotes_cst, pane_banknotes,
            pane_banknotes_cst, pane_qtt_banknotes, pane_qtt_banknotes_cst, pane_mt_coins, pane_coins, pane_qtt_coins, pane_info_coins,
            pane_info_banknotes, pane_info_banknotes_cst;
    @FXML
    Button btn_cassette_peice, unlock_cassette_peice, btn_cassette_billet, unlock_cassette_billet;
    @FXML
    GridPane pane_info_filter, pane_info_money, pane_message, pane_guidance, pane_title_filter_inventory;
    @FXML
    Button btn_back_filter;
    @FXML
    Label title_filter_inventory, total_sortie, total_sortie_label, total_entree_label;
    @FXML
    Button btn_inventory, btn_collectSurPlus, btn_change, btn_entree, btn_reboot, btn_reject, btn_reset;
    private Button[] tabButtonQtt;

    //Glory elements
    FCCClient fcc;
    Thread eventListenerGlory;
    /**
     * Index-aligned arrays filled by initArraysOfControls: coin arrays run from 2 down to 0.01 and
     * note arrays from 5 up to 50, and the value and label arrays carry one extra trailing entry
     * for the cassette summary, which the denomination loops skip by stopping at length - 1.
     */
    Label[] statesNoteValueObjArray, statesCoinValueObjArray, mtNoteValueObjArray, mtCoinValueObjArray,
            txtNoteValueObjArray, txtCoinValueObjArray, txtCoinLabelObjArray, txtNoteLabelObjArray, txtStatus;
    /**
     * Status text indexed by the device's denomination status code, which must lie in 0–4;
     * bkColors uses the same index for the text colour.
     */
    String[] denominationStatus = {"Vide", "Presque vide", "Exist", "Presque plein", "Plein"};
    TextField[] qttSortieCoinArray, qttSortieNoteArray;
    Button[] btnSortieCoinArray, btnSortieNoteArray;
    /**
     * Keyed by the face-value label text with commas turned into dots; setInventory and
     * setReplenishCounting look rows up with keys built from decimalFormat plus "€", so a label
     * formatted differently yields a null row and its data is skipped.
     */
    Map<String, DenominationRow> coinRows, noteRows;
    /**
     * Assumed state of the exit cover; openOrCloseClapet flips it after each request.
     */
    boolean clapetOpened = false;
    /**
     * Screen state that decides what validateCurrentOperation, cancelCurrentOperation, closePopUp
     * and loadMenu do, and alters loadSortie, setRowDenominationProperties and collectMoneyInExit;
     * it holds one of the constants declared just below.
     */
    private String currentView = "menu";
    private final String MENU = "menu";
    private final String ENTREE = "entree";
    private final String CHANGE = "change";
    private final String CHANGE_ENTRE = "change_entree";
    private final String CHANGE_SORTIE = "change_sortie";
    private final String SORTIE = "sortie";
    private final String INVENTAIRE = "inventaire";

    Image image_lock, image_unlock;
    /**
     * Unlock flags for device 1 (notes) and device 2 (coins); each flips only when the device
     * answers 0 and is forced back to false by setLocked events.
     */
    boolean RBWUNLocked = false;
    boolean RCWUNLocked = false;

    /**
     * Cleared by clearInput and by failed note-unit unlock replies.
     */
    private boolean repFC_state = false;

    /**
     * When false, setInventory stores the received inventory but leaves the screen untouched; the
     * cash-in and cash-out screens turn it off so inventory events do not overwrite rows holding
     * counted or requested quantities.
     */
    private boolean updateInventory = true;
    /**
     * Running cash-in total in euros, zeroed by loadEntree and grown by setReplenishCounting from
     * per-row count differences.
     */
    double totalEntreeGlory = 0;
    /**
     * Latest inventory from setEventInventory or the inventory reply, stored even when
     * updateInventory is false so printCurrentInventory can still print it.
     */
    private BrueBoxServiceStub.InventoryResponseType inventory;
    @FXML
    private ImageView coin_verro;
    @FXML
    private ImageView note_verro;
    // Text colour of a denomination status, indexed by the status code
    private final Color[] bkColors = {Color.RED, Color.web("#f1c40f"), Color.GREEN, Color.BLUE, Color.BROWN};
    /**
     * True until the first inventory reply with result 0; while true, InventoryUpdatedEvent
     * re-sends the inventory request after results other than 0 and 21.
     */
    boolean initial_state = true;
    /**
     * True from repFromEntrance until a cash-in is validated successfully or a cancel is
     * confirmed; while true, loadMenu leaves the current screen in place apart from the cancel
     * prompt.
     */
    private boolean replenishing = false;
    /**
     * Denominations returned by the last successful endRepFromEntrance; collectMoneyInExit passes
     * them to the change report in change mode.
     */
    private DenominationType[] denominations;

    /**
     * Runs from each init overload after stage (and, for the varargs form, the client, permissions
     * and AppView) are set. loadMenu queues initArraysOfControls on the FX thread; the remaining
     * steps load images into the injected controls, restore the two-pane money layout, register
     * this object for device events and ask for the device status, whose reply triggers the first
     * inventory request.
     */
    private void initializer() {
        loadMenu();

        try {
            // The GIF is decoded at 300×300 without ratio preservation or smoothing; disableButton
            // later resizes the view to the button it decorates.
            imageLoading = new ImageView(new Image(getClass().getResource("/com/telvozo/images/material-loader.gif").toURI().toString(), 300, 300, false, false));
        } catch (URISyntaxException ex) {
            Logger.getLogger(GloryController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // One Image backs two ImageViews; an Image may be shared between views, unlike a node.
        Image imageBack_blue = new Image(getClass().getResourceAsStream("/com/telvozo/images/go_back.png"));
        btn_back.setGraphic(new ImageView(imageBack_blue));
        btn_back_filter.setGraphic(new ImageView(imageBack_blue));

        loadIconsLock();
        addIcons();
        loadMoneyPanesWithoutCST();
        registerEventListener();
        getGloryStatus();
    }

    /**
     * Layout without the note cassette pane: coins span two rows in column 0 and notes take column
     * 1, row 0; loadEntree puts pane_info_banknotes_cst in the row 1 slot left free here.
     */
    private void loadMoneyPanesWithoutCST() {
        pane_info_money.getChildren().clear();
        pane_info_money.add(pane_info_coins, 0, 0, 1, 2);
        pane_info_money.add(pane_info_banknotes, 1, 0, 1, 1);
    }

    /**
     * The lock icons show image_unlock while their unit flag is false and image_lock while it is
     * true; addIcons relies on these images being loaded first.
     */
    public void loadIconsLock() {
        try {
            image_lock = new Image(getClass().getResource("/com/telvozo/images/lock.png").toURI().toString());
            image_unlock = new Image(getClass().getResource("/com/telvozo/images/unlock.png").toURI().toString());
        } catch (URISyntaxException ex) {
            Logger.getLogger(GloryController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the control arrays and the two DenominationRow maps and wires each quantity button.
     * It runs inside loadMenu's FX task on every return to the menu, so the maps and button
     * handlers are rebuilt each time from the label texts current at that moment.
     */
    public void initArraysOfControls() {

        mtNoteValueObjArray = new Label[]{mt_5, mt_10, mt_20, mt_50};

        mtCoinValueObjArray = new Label[]{mt_2, mt_1, mt_0_5, mt_0_2, mt_0_1, mt_0_05, mt_0_02, mt_0_01};

        statesCoinValueObjArray = new Label[]{status_2, status_1, status_0_5, status_0_2, status_0_1, status_0_05, status_0_02, status_0_01};

        statesNoteValueObjArray = new Label[]{status_5, status_10, status_20, status_50};

        txtNoteValueObjArray = new Label[]{qtt_5, qtt_10, qtt_20, qtt_50, cassete_billet};

        txtCoinValueObjArray = new Label[]{qtt_2, qtt_1, qtt_0_5, qtt_0_2, qtt_0_1, qtt_0_05, qtt_0_02, qtt_0_01, cassette_piece};

        txtCoinLabelObjArray = new Label[]{label_2, label_1, label_0_5, label_0_20, label_0_10, label_0_05, label_0_02, label_0_01, cofbLabel};

        txtNoteLabelObjArray = new Label[]{label_5, label_10, label_20, label_50, label_cst};

        qttSortieCoinArray = new TextField[]{qtt_sortie_2, qtt_sortie_1, qtt_sortie_0_5, qtt_sortie_0_2, qtt_sortie_0_1, qtt_sortie_0_05, qtt_sortie_0_02, qtt_sortie_0_01};

        qttSortieNoteArray = new TextField[]{qtt_sortie_5, qtt_sortie_10, qtt_sortie_20, qtt_sortie_50};

        btnSortieCoinArray = new Button[]{btn_qtt_2, btn_qtt_1, btn_qtt_0_5, btn_qtt_0_2, btn_qtt_0_1, btn_qtt_0_05, btn_qtt_0_02, btn_qtt_0_01};

        btnSortieNoteArray = new Button[]{btn_qtt_5, btn_qtt_10, btn_qtt_20, btn_qtt_50};

        coinRows = new HashMap();
        for (TextField textField : qttSortieCoinArray) {
            textField.getProperties().put("vkType", 1);
        }

        for (TextField textField : qttSortieNoteArray) {
            textField.getProperties().put("vkType", 1);
        }

        // Stops at length - 1 so the trailing cassette entry (cofbLabel and cassette_piece) gets
        // no row and no button handler.
        for (int i = 0; i < txtCoinLabelObjArray.length - 1; i++) {

            String fvString = txtCoinLabelObjArray[i].getText().replace(",", ".");
            // Copied into an effectively final local so the lambda captures this denomination's
            // index rather than the loop variable.
            int coinId = i;
            coinRows.put(fvString, new DenominationRow(txtCoinLabelObjArray[i], txtCoinValueObjArray[i],
                    statesCoinValueObjArray[i],
                    mtCoinValueObjArray[i]));

            // Validates the typed quantity and prices it. Example: label 0.5€, inventory label 30,
            // field 12 → 12 ≤ 30, so the amount label gets 0.5 × 12 = 6.0 formatted by
            // Formats.CURRENCY, the field turns black and calculTotalSorti refreshes the total. A
            // field of 40, a letter, a minus sign or a decimal point fails instead: the field
            // turns red, the system beeps and the amount label keeps its previous value.
            btnSortieCoinArray[coinId].setOnAction((ActionEvent event) -> {
                boolean hasError = true;
                // The inventory label must hold a whole number, otherwise Integer.valueOf throws
                // before the typed value is even checked.
                int qttInventory = Integer.valueOf(txtCoinValueObjArray[coinId].getText());
                // Commons-lang 2 isNumeric returns true for an empty string, so the isEmpty test
                // is what rejects blanks; isNumeric also rejects signs and decimal points, leaving
                // only non-negative whole numbers, though one too large for int still makes
                // Integer.valueOf throw.
                if (!qttSortieCoinArray[coinId].getText().isEmpty()
                        && StringUtils.isNumeric(qttSortieCoinArray[coinId].getText())) {
                    int sortieQtt = Integer.valueOf(qttSortieCoinArray[coinId].getText());
                    if (sortieQtt <= qttInventory) {
                        mtCoinValueObjArray[coinId].setText(Formats.CURRENCY.formatValue(
                                Double.valueOf(fvString.replace("€", "")) * Double.valueOf(qttSortieCoinArray[coinId].getText())));
                        calculTotalSorti();
                        hasError = false;
                        qttSortieCoinArray[coinId].setStyle("-fx-text-fill: black  ;");
                    }
                }
                if (hasError || qttSortieCoinArray[coinId].getText().isEmpty()) {
                    qttSortieCoinArray[coinId].setStyle("-fx-text-fill: red  ;");
                    Toolkit.getDefaultToolkit().beep();
                }
            });
        }

        noteRows = new HashMap();
        // Same scheme for notes; the loop stops before label_cst, the note cassette entry, which
        // therefore has no row or handler.
        for (int i = 0; i < txtNoteLabelObjArray.length - 1; i++) {

            String fvString = txtNoteLabelObjArray[i].getText().replace(",", ".");
            int noteId = i;
            noteRows.put(fvString, new DenominationRow(txtNoteLabelObjArray[i], txtNoteValueObjArray[i],
                    statesNoteValueObjArray[i],
                    mtNoteValueObjArray[i]));

            // Same validation as the coin handler against the note inventory label; e.g. label
            // 20€, inventory 8, field 3 → amount 60 and a refreshed exit total, while field 9
            // turns red.
            btnSortieNoteArray[noteId].setOnAction((ActionEvent event) -> {
                boolean hasError = true;
                int qttInventory = Integer.valueOf(txtNoteValueObjArray[noteId].getText());
                if (!qttSortieNoteArray[noteId].getText().isEmpty()
                        && StringUtils.isNumeric(qttSortieNoteArray[noteId].getText())) {
                    int sortieQtt = Integer.valueOf(qttSortieNoteArray[noteId].getText());
                    if (sortieQtt <= qttInventory) {
                        mtNoteValueObjArray[noteId].setText(Formats.CURRENCY.formatValue(
                                Double.valueOf(fvString.replace("€", "")) * Double.valueOf(qttSortieNoteArray[noteId].getText())));
                        calculTotalSorti();
                        hasError = false;
                        qttSortieNoteArray[noteId].setStyle("-fx-text-fill: black  ;");
                    }
                }
                if (hasError || qttSortieNoteArray[noteId].getText().isEmpty()) {
                    qttSortieNoteArray[noteId].setStyle("-fx-text-fill: red  ;");
                    Toolkit.getDefaultToolkit().beep();
                }
            });
        }
    }

    /**
     * Returns to the menu. An open cash-in first goes through the cancel confirmation; if the user
     * declines, replenishing stays true and the menu is not rebuilt, although pane_menu is
     * re-enabled. Otherwise the rebuild runs later on the FX thread, where it also resets
     * currentView, turns inventory updates back on and rebuilds the control arrays and row maps.
     */
    public void loadMenu() {
        if (currentView.equals(ENTREE) || currentView.equals(CHANGE_ENTRE)) {
            cancelReplenishementCanfirm();
        }
        pane_menu.setDisable(false);

        if (!replenishing) {
            gloryOccuped = false;
            Platform.runLater(() -> {
                setDisableAllButtons(false);

                currentView = MENU;
                updateInventory = true;
                title.setText("Réglement Monnayeur");
                // Users without the advanced permission get a rebuilt menu: with the basic
                // permission the eight listed buttons in a three-column grid, with neither
                // permission an empty menu. Users with the advanced permission keep the layout
                // loaded from FXML.
                if (!has_advanced_functions_glory_permission) {
                    pane_menu.getChildren().clear();
                    if (has_functions_glory_permission) {
                        pane_menu.add(btn_inventory, 0, 0);
                        pane_menu.add(btn_collectSurPlus, 1, 0);
                        pane_menu.add(btn_change, 2, 0);

                        pane_menu.add(btn_entree, 0, 1);
                        pane_menu.add(btn_open_close_clapet, 1, 1);
                        pane_menu.add(btn_reject, 2, 1);

                        pane_menu.add(btn_reboot, 0, 2);
                        pane_menu.add(btn_reset, 1, 2);
                    }
                }
                pane_main.getChildren().clear();
                pane_main.add(pane_menu, 0, 0);

                pane_back.getChildren().clear();
                pane_message.getChildren().clear();
                pane_message.add(pane_guidance, 0, 0);
                pane_info_inventory.setVisible(true);
                initArraysOfControls();
            });
        }
    }

    /**
     * Shows the money pane in three columns (quantity, denomination, amount), each a quarter of
     * getWidth(), with the validate and leave buttons; it sends nothing to the device and leaves
     * currentView unchanged.
     */
    public void loadFondCaisse() {
        loadPaneMoney();
        title.setText("Fond de Caisse monnayeur");
        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_fdc, 0, 0);
        pane_footer.getChildren().clear();
        pane_footer.add(btn_valid, 0, 0);
        pane_footer.add(btn_leave, 1, 0);

        pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
        pane_coins.setPrefWidth(getWidth() * 0.25);
        pane_mt_coins.setPrefWidth(getWidth() * 0.25);

        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_mt_coins, 2, 0);

        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 2, 0);
    }

    /**
     * Cash-out screen, shown only when gloryOccuped is false and takeControl returns true. Plain
     * cash-out sets SORTIE, stops inventory screen updates and shows the cassette inventory with a
     * collect button; change mode (CHANGE_SORTIE, set by validateCurrentOperation) leaves
     * updateInventory as it was and shows the cash-in total beside the exit total so
     * collectMoneyInExit can compare them.
     */
    public void loadSortie() {
        if (!gloryOccuped && getFccInstance().takeControl()) {
            setDisableAllButtons(false);

            loadPaneMoney();

            if (!currentView.equals(CHANGE_SORTIE)) {
                this.currentView = this.SORTIE;
                this.updateInventory = false;
            }
            title.setText("Sortie Caisse Glory");
            pane_infos_global.getChildren().clear();
            pane_footer.getChildren().clear();
            pane_footer.add(btn_extract, 0, 0);
            if (currentView.equals(CHANGE_SORTIE)) {
                pane_infos_global.add(pane_info_sortie, 1, 0);
                pane_infos_global.add(pane_info_entree, 0, 0);
            } else {
                pane_info_inventory.getChildren().clear();
                pane_info_inventory.add(pane_cassette, 0, 0);
                pane_infos_global.add(pane_info_inventory, 0, 0, 1, 2);
                pane_infos_global.add(pane_info_sortie, 1, 0);
                pane_footer.add(btn_collect, 1, 0);
            }
            loadMoneyPanesWithoutCST();

            pane_footer.add(btn_leave, 2, 0);

            // The five coin columns add up to all of getWidth(): 20 + 20 + 15 + 25 + 20 percent.
            // Example on a 1920-pixel screen: getWidth() = 1920 × 0.7 − 20 = 1324, so the
            // quantity-out column gets 331 pixels.
            pane_qtt_coins.setPrefWidth(getWidth() * 0.2);
            pane_coins.setPrefWidth(getWidth() * 0.2);
            pane_status_coins.setPrefWidth(getWidth() * 0.15);
            pane_qtt_sortie_coins.setPrefWidth(getWidth() * 0.25);
            pane_mt_coins.setPrefWidth(getWidth() * 0.2);

            pane_info_coins.getChildren().clear();
            pane_info_coins.add(pane_qtt_coins, 0, 0);
            pane_info_coins.add(pane_coins, 1, 0);
            pane_info_coins.add(pane_status_coins, 2, 0);
            pane_info_coins.add(pane_qtt_sortie_coins, 3, 0);
            pane_info_coins.add(pane_mt_coins, 4, 0);

            pane_qtt_banknotes.setPrefWidth(getWidth() * 0.2);
            pane_banknotes.setPrefWidth(getWidth() * 0.2);
            pane_status_banknotes.setPrefWidth(getWidth() * 0.15);
            pane_qtt_sortie_banknotes.setPrefWidth(getWidth() * 0.25);
            pane_mt_banknotes.setPrefWidth(getWidth() * 0.2);

            pane_info_banknotes.getChildren().clear();
            pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
            pane_info_banknotes.add(pane_banknotes, 1, 0);
            pane_info_banknotes.add(pane_status_banknotes, 2, 0);
            pane_info_banknotes.add(pane_qtt_sortie_banknotes, 3, 0);
            pane_info_banknotes.add(pane_mt_banknotes, 4, 0);

            // Amounts start at "0" so calculTotalSorti, which parses every amount label, totals 0
            // until quantities are validated.
            for (Label label : mtCoinValueObjArray) {
                label.setText("0");
            }
            for (Label label : mtNoteValueObjArray) {
                label.setText("0");
            }
            setDisableAllButtons(false);
        }
    }

    /**
     * Cash-in screen. When the device is free and control is obtained it zeroes the running total,
     * keeps CHANGE_ENTRE if toChangeView set it, stops inventory screen updates, lays out coin,
     * note and note-cassette panes each with a lack-of-float column, zeroes every row and starts
     * replenishment on the device; otherwise it only shows a busy message.
     */
    public void loadEntree() {
        if (!gloryOccuped && getFccInstance().takeControl()) {
            totalEntreeGlory = 0;
            if (!currentView.equals(CHANGE_ENTRE)) {
                currentView = ENTREE;
            }
            this.updateInventory = false;

            loadPaneMoney();
            title.setText("Entrée Caisse Glory");

            pane_info_money.getChildren().clear();
            pane_info_money.add(pane_info_coins, 0, 0, 1, 2);
            pane_info_money.add(pane_info_banknotes, 1, 0, 1, 1);
            pane_info_money.add(pane_info_banknotes_cst, 1, 1, 1, 1);
            pane_infos_global.getChildren().clear();
            pane_infos_global.add(pane_info_entree, 0, 0);
            pane_footer.getChildren().clear();
            pane_footer.add(btn_leave, 0, 0);
            pane_footer.add(btn_valid, 1, 0);

            pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
            pane_coins.setPrefWidth(getWidth() * 0.25);
            pane_mt_coins.setPrefWidth(getWidth() * 0.3);
            pane_lack_of_fdc_coins.setPrefWidth(getWidth() * 0.2);

            pane_info_coins.getChildren().clear();
            pane_info_coins.add(pane_qtt_coins, 0, 0);
            pane_info_coins.add(pane_coins, 1, 0);
            pane_info_coins.add(pane_mt_coins, 2, 0);
            pane_info_coins.add(pane_lack_of_fdc_coins, 3, 0);

            pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
            pane_qtt_banknotes_cst.setPrefWidth(getWidth() * 0.25);
            pane_banknotes.setPrefWidth(getWidth() * 0.25);
            pane_banknotes_cst.setPrefWidth(getWidth() * 0.25);
            pane_mt_banknotes.setPrefWidth(getWidth() * 0.3);
            pane_mt_banknotes_cst.setPrefWidth(getWidth() * 0.3);
            pane_lack_of_fdc_banknotes.setPrefWidth(getWidth() * 0.2);
            pane_lack_of_fdc_banknotes_cst.setPrefWidth(getWidth() * 0.2);

            pane_info_banknotes.getChildren().clear();
            pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
            pane_info_banknotes.add(pane_banknotes, 1, 0);
            pane_info_banknotes.add(pane_mt_banknotes, 2, 0);
            pane_info_banknotes.add(pane_lack_of_fdc_banknotes, 3, 0);

            pane_info_banknotes_cst.getChildren().clear();
            pane_info_banknotes_cst.add(pane_qtt_banknotes_cst, 0, 1);
            pane_info_banknotes_cst.add(pane_banknotes_cst, 1, 1);
            pane_info_banknotes_cst.add(pane_mt_banknotes_cst, 2, 1);
            pane_info_banknotes_cst.add(pane_lack_of_fdc_banknotes_cst, 3, 1);

            // Rows must read "0" before counting starts, because setReplenishCounting treats "0"
            // as no earlier count and adds the full piece count to the running total.
            clearRows();
            repFromEntrance();
        } else {
            setGuidance("Monnayeur est occupé , Réessayer plus tard");
        }
    }

    /**
     * Inventory screen. takeControl's result is ignored here; getGloryStatus at the end takes
     * control again and, once the status reply arrives, requests the inventory that setInventory
     * draws because updateInventory has just been set to true.
     */
    public void loadInventory() {
        this.getFccInstance().takeControl();
        this.updateInventory = true;
        loadPaneMoney();
        this.loadMoneyPanesWithoutCST();
        title.setText("Inventaire Glory");

        pane_infos_global.getChildren().clear();
        pane_infos_global.add(pane_info_inventory, 0, 0);

        pane_footer.getChildren().clear();
        pane_footer.add(print_btn, 0, 0);
        pane_footer.add(btn_print_cassette, 1, 0);
        pane_footer.add(btn_leave, 2, 0);
        pane_qtt_coins.setPrefWidth(getWidth() * 0.25);
        pane_coins.setPrefWidth(getWidth() * 0.25);
        pane_status_coins.setPrefWidth(getWidth() * 0.2);
        pane_mt_coins.setPrefWidth(getWidth() * 0.3);

        pane_info_coins.getChildren().clear();
        pane_info_coins.add(pane_qtt_coins, 0, 0);
        pane_info_coins.add(pane_coins, 1, 0);
        pane_info_coins.add(pane_status_coins, 2, 0);
        pane_info_coins.add(pane_mt_coins, 3, 0);

        pane_qtt_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_banknotes.setPrefWidth(getWidth() * 0.25);
        pane_status_banknotes.setPrefWidth(getWidth() * 0.2);
        pane_mt_banknotes.setPrefWidth(getWidth() * 0.3);

        pane_info_banknotes.getChildren().clear();
        pane_info_banknotes.add(pane_qtt_banknotes, 0, 0);
        pane_info_banknotes.add(pane_banknotes, 1, 0);
        pane_info_banknotes.add(pane_status_banknotes, 2, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 3, 0);

        // Without the advanced permission the cassette filter and unlock buttons are hidden; no
        // method in this class makes them visible again.
        if (!has_advanced_functions_glory_permission) {
            unlock_cassette_peice.setVisible(false);
            unlock_cassette_billet.setVisible(false);
            btn_cassette_billet.setVisible(false);
            btn_cassette_peice.setVisible(false);
        }
        getGloryStatus();

    }

    /**
     * Closes the window; an open cash-in first asks for confirmation, and control of the device is
     * released after the stage closes whatever the answer.
     */
    public void closePopUp() {
        if (currentView.equals(ENTREE) || currentView.equals(CHANGE_ENTRE)) {
            cancelReplenishementCanfirm();
        }
        stage.close();
        this.getFccInstance().releaseControl();
    }

    /**
     * Stage-only form: the client field and both permissions keep their defaults, so users reach
     * an empty menu unless the advanced layout applies.
     */
    @Override
    public void init(Stage mStage) {

        stage = mStage;
        initializer();
    }

    /**
     * Casts the argument to FCCClient; a null argument throws on the toString call. Device calls
     * still go through getFccInstance, not this field.
     */
    @Override
    public void init(Stage mStage, Object object) {

        stage = mStage;
        fcc = (FCCClient) object;
        System.out.println("fcc" + fcc.toString());
        initializer();
    }

    /**
     * Expects at least four arguments in the order client, basic permission, advanced permission,
     * AppView; the two Boolean casts unbox, so a null or non-Boolean there throws. With fewer
     * arguments the fields keep their defaults and m_App stays null.
     */
    @Override
    public void init(Stage mStage, Object... objects) {

        stage = mStage;
        if (objects != null && objects.length > 3) {
            fcc = (FCCClient) objects[0];
            has_functions_glory_permission = (boolean) objects[1];
            has_advanced_functions_glory_permission = (boolean) objects[2];
            m_App = (AppView) objects[3];
        }
        initializer();
    }

    public void hideBtnClose() {
        btnClose.setVisible(false);
    }

    /**
     * Loads the coin, note and button images from the classpath and sets both lock icons to
     * image_unlock, so loadIconsLock must have run first.
     */
    private void addIcons() {
        //coins
        Image imageIcon_001 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_001.png"));
        icon_0_01.setGraphic(new ImageView(imageIcon_001));
        Image imageIcon_002 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_002.png"));
        icon_0_02.setGraphic(new ImageView(imageIcon_002));
        Image imageIcon_005 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_005.png"));
        icon_0_05.setGraphic(new ImageView(imageIcon_005));
        Image imageIcon_01 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_01.png"));
        icon_0_1.setGraphic(new ImageView(imageIcon_01));
        Image imageIcon_02 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_02.png"));
        icon_0_2.setGraphic(new ImageView(imageIcon_02));
        Image imageIcon_05 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_05.png"));
        icon_0_5.setGraphic(new ImageView(imageIcon_05));
        Image imageIcon_1 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_1.png"));
        icon_1.setGraphic(new ImageView(imageIcon_1));
        Image imageIcon_2 = new Image(getClass().getResourceAsStream("/com/telvozo/images/coin_2.png"));
        icon_2.setGraphic(new ImageView(imageIcon_2));
        //banknotes
        Image imageIcon_5 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_5.jpg"));
        icon_5.setGraphic(new ImageView(imageIcon_5));
        Image imageIcon_10 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_10.jpg"));
        icon_10.setGraphic(new ImageView(imageIcon_10));
        Image imageIcon_20 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_20.jpg"));
        icon_20.setGraphic(new ImageView(imageIcon_20));
        Image imageIcon_50 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_50.jpg"));
        icon_50.setGraphic(new ImageView(imageIcon_50));
        Image imageIcon_100 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_100.jpg"));
        icon_100.setGraphic(new ImageView(imageIcon_100));
        Image imageIcon_200 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_200.jpg"));
        icon_200.setGraphic(new ImageView(imageIcon_200));
        Image imageIcon_500 = new Image(getClass().getResourceAsStream("/com/telvozo/images/banknote_500.png"));
        icon_500.setGraphic(new ImageView(imageIcon_500));
        //buttons
        Image imageLeave = new Image(getClass().getResourceAsStream("/com/telvozo/images/leave.png"));
        btn_leave.setGraphic(new ImageView(imageLeave));

        Image imageValid = new Image(getClass().getResourceAsStream("/com/telvozo/images/valid.png"));
        btn_valid.setGraphic(new ImageView(imageValid));
        Image imagePrint = new Image(getClass().getResourceAsStream("/com/telvozo/images/printer24.png"));
        print_btn.setGraphic(new ImageView(imagePrint));
        btn_print_cassette.setGraphic(new ImageView(imagePrint));
        Image imageExtract = new Image(getClass().getResourceAsStream("/com/telvozo/images/extract.png"));
        btn_extract.setGraphic(new ImageView(imageExtract));
        Image imageCollect = new Image(getClass().getResourceAsStream("/com/telvozo/images/collect.png"));
        btn_collect.setGraphic(new ImageView(imageCollect));
        Image imageFilter = new Image(getClass().getResourceAsStream("/com/telvozo/images/filter.png"));
        btn_cassette_peice.setGraphic(new ImageView(imageFilter));
        coin_verro.setImage(image_unlock);
        btn_cassette_billet.setGraphic(new ImageView(imageFilter));
        note_verro.setImage(image_unlock);
        btn_print_filter_cassette.setGraphic(new ImageView(imagePrint));

    }

    /**
     * Puts the money pane in the main area and the back button in its slot; each money screen
     * calls it before arranging its columns.
     */
    private void loadPaneMoney() {
        pane_main.getChildren().clear();
        pane_main.add(pane_money, 0, 0);
        pane_back.getChildren().clear();
        pane_back.add(btn_back, 0, 0);
    }

    /**
     * History screen. Binds the columns to TransactionMoneyView properties by name, sizes them
     * from the table's current width (which is 0 before the table is laid out; the shares add up
     * to 100 percent), and loads today's window with the next button hidden.
     */
    public void loadPaneMouvements() {
        pane_main.getChildren().clear();
        pane_main.add(pane_mouvements, 0, 0);
        pane_back.getChildren().clear();
        pane_back.add(btn_back, 0, 0);

        title.setText("Historique des mouvements");

        id.setCellValueFactory(new PropertyValueFactory<>("id"));
        name.setCellValueFactory(new PropertyValueFactory<>("name"));
        date_transaction.setCellValueFactory(new PropertyValueFactory<>("date"));
        hour_transaction.setCellValueFactory(new PropertyValueFactory<>("hour"));
        description.setCellValueFactory(new PropertyValueFactory<>("description"));
        user.setCellValueFactory(new PropertyValueFactory<>("user"));
        amount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        double tableViewWidth = tableView.getWidth();
        id.setPrefWidth(tableViewWidth * 0.1);
        name.setPrefWidth(tableViewWidth * 0.15);
        date_transaction.setPrefWidth(tableViewWidth * 0.15);
        hour_transaction.setPrefWidth(tableViewWidth * 0.15);
        description.setPrefWidth(tableViewWidth * 0.2);
        user.setPrefWidth(tableViewWidth * 0.15);
        amount.setPrefWidth(tableViewWidth * 0.1);

        Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
        btn_next_date.setGraphic(new ImageView(imageNext));
        Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
        btn_previous_date.setGraphic(new ImageView(imagebPrevious));

        btn_next_date.setVisible(false);
        jdate.setText("Aujourd'hui");
        // date is reset to today, and setTime derives the dateStart/dateEnd window that
        // loadTransactions queries.
        date = DateUtils.getToday();
        setTime(date);
        try {
            loadTransactions();
        } catch (Exception ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }

    /**
     * Asynchronous device reset. The menu is blocked and gloryOccuped set before the request; both
     * callbacks clear the flag, release control and restore the button and menu. The reset
     * transaction is saved before the device answers, so it is recorded whatever the outcome.
     */
    public void reset() {
        boolean result = this.getFccInstance().takeControl();
        disableButton(btn_reset);
        pane_menu.setDisable(true);
        gloryOccuped = true;
        System.out.println("result                 =     " + result);
        setGuidance("Réinitialisation en cours ...");
        TransactionMoneyService.getInstance(m_App).saveResetGloryTransaction("");
        this.getFccInstance().resetOperationAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveResultresetOperation(BrueBoxServiceStub.ResetResponse result) {
                gloryOccuped = false;
                System.out.println("__+_+_+_+_" + getStatusString(result.getResetResponse().getStatus().getCode().intValue()));
                // The reply's status code sets both the label text, through getStatusString, and
                // the stored status that cancelTransaction checks.
                setGuidance(getStatusString(result.getResetResponse().getStatus().getCode().intValue()), result.getResetResponse().getStatus().getCode().intValue());
                getFccInstance().releaseControl();

                enableButton(btn_reset, "Reset");
                pane_menu.setDisable(false);
            }

            @Override
            public void receiveErrorresetOperation(Exception e) {
                getFccInstance().releaseControl();
                gloryOccuped = false;
                enableButton(btn_reset, "Reset");
                pane_menu.setDisable(false);
            }
        });

    }

    /**
     * @return the fcc
     */
    public FCCClient getFccInstance() {
        // Returns the shared client from the static FCCClient.getFccInstance(); the fcc field set
        // by init is not consulted.
        return FCCClient.getFccInstance();
    }

    /**
     * Stores the code at once and updates the label later on the FX thread, so status is already
     * current when the text changes.
     */
    @Override
    public void setGuidance(String msg, int status) {
        this.status = status;
        Platform.runLater(() -> {
            guidance_label.setText(msg);
        });

    }

    /**
     * -1 marks a message without a status code; it also overwrites a stored code such as 3, after
     * which cancelTransaction depends on the label text alone.
     */
    public void setGuidance(String msg) {
        this.setGuidance(msg, -1);
    }

    @Override
    public void setDeposit(String amount) {
    }

    /**
     * Device status messages go to the guidance label; devid is not used and the stored status
     * becomes -1.
     */
    @Override
    public void setStatus(int devid, String msg) {
        this.setGuidance(msg);
    }

    /**
     * Looks the code up in FCCConst.STATUS_STRING; a code equal to or beyond the table length
     * gives "Unknown".
     */
    @Override
    public String getStatusString(int statusCode) {
        if (FCCConst.STATUS_STRING.length <= statusCode) {
            return "Unknown";
        }
        return FCCConst.STATUS_STRING[statusCode];
    }

    @Override
    public void showRecoveryScreen(String errCode, String text) {

    }

    @Override
    public void setWarningLabel(int proc, String devid, String fv) {

    }

    @Override
    public void startRepFC() {

    }

    @Override
    public boolean getRepFCState() {
        return false;
    }

    /**
     * Converts an inventory event element into the same InventoryResponseType the inventory reply
     * produces, so setInventory handles both sources. Expected shape: Id, SeqNo and User children;
     * Cash children with a numeric type attribute and Denomination children; CashUnits children
     * with devid, holding CashUnit elements with unitno, st, nf, ne and max. A missing child makes
     * getChild return null and getText throw; a non-numeric attribute makes Long.parseLong throw
     * NumberFormatException.
     */
    @Override
    public void setEventInventory(Element node) {
        BrueBoxServiceStub.InventoryResponseType inv = new BrueBoxServiceStub.InventoryResponseType();
        inv.setId(node.getChild("Id").getText());
        inv.setSeqNo(node.getChild("SeqNo").getText());
        inv.setUser(node.getChild("User").getText());

        // Arrays are sized from the element lists and filled in document order, with the counters
        // tracking the next free slot.
        List<Element> nodeListCash = node.getChildren("Cash");
        int nodeCashCnt = 0;
        CashType[] cashCashArray = new CashType[nodeListCash.size()];
        for (Element nodeCash : nodeListCash) {
            CashType cash = new CashType();
            cash.setType(BigInteger.valueOf(Long.parseLong(nodeCash.getAttributeValue("type"))));
            List<Element> nodeListDenomi = nodeCash.getChildren("Denomination");
            DenominationType[] cashDenomiArray = getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
            cash.setDenomination(cashDenomiArray);
            cashCashArray[nodeCashCnt] = cash;
            nodeCashCnt++;
        }
        inv.setCash(cashCashArray);

        List<Element> nodeListUnits = node.getChildren("CashUnits");
        int nodeUnitsCnt = 0;
        CashUnitsType[] cashUnitsArray = new CashUnitsType[nodeListUnits.size()];

        for (Element nodeUnits : nodeListUnits) {
            CashUnitsType cashUnits = new CashUnitsType();
            cashUnits.setDevid(BigInteger.valueOf(Long.parseLong(nodeUnits.getAttributeValue("devid"))));

            List<Element> nodeListUnit = nodeUnits.getChildren("CashUnit");
            int nodeUnitCnt = 0;
            CashUnitType[] cashUnitArray = new CashUnitType[nodeListUnit.size()];
            for (Element nodeUnit : nodeListUnit) {
                CashUnitType cashUnit = new CashUnitType();
                cashUnit.setUnitno(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("unitno"))));
                cashUnit.setSt(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("st"))));
                cashUnit.setNf(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("nf"))));
                cashUnit.setNe(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("ne"))));
                cashUnit.setMax(BigInteger.valueOf(Long.parseLong(nodeUnit.getAttributeValue("max"))));

                List<Element> nodeListDenomi = nodeUnit.getChildren("Denomination");

                DenominationType[] cashDenomiArray = getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
                cashUnit.setDenomination(cashDenomiArray);
                cashUnitArray[nodeUnitCnt] = cashUnit;
                nodeUnitCnt++;
            }
            cashUnits.setCashUnit(cashUnitArray);
            cashUnitsArray[nodeUnitsCnt] = cashUnits;
            nodeUnitsCnt++;
        }
        inv.setCashUnits(cashUnitsArray);
        setInventory(inv);
    }

    /**
     * Delegates parsing of Denomination elements to the client; a bad numeric attribute surfaces
     * as NumberFormatException.
     */
    public DenominationType[] getCashDenomiArrayFromNodeListDenomi(List<Element> nodeListDenomi) throws NumberFormatException {
        return this.getFccInstance().getCashDenomiArrayFromNodeListDenomi(nodeListDenomi);
    }

    /**
     * Stores the inventory and, when updateInventory is true, redraws rows and totals on the FX
     * thread. Face values arrive in cents and are divided by 100. Only cash of type 4 with more
     * than one denomination fills rows: devid 1 entries go to noteRows, devid 2 to coinRows, and
     * their piece × value sums form the float totals. Example: coin entry fv 200, piece 15 → value
     * 2.0, row quantity 15, amount 30, float +30.
     */
    private void setInventory(InventoryResponseType inv) {
        inventory = inv;
        System.out.println("updateInventory=" + updateInventory);
        if (updateInventory) {

            Platform.runLater(() -> {

                int i, j, k;
                int noteId, coinId;
                noteId = coinId = 0;
                int colNoteSum, colCoinSum;
                colNoteSum = 0;
                double sommeCst = 0;
                double fondCaisseNote = 0;
                double fondCaisseCoin = 0;
                double sommeCoinCst = 0;
                colCoinSum = 0;

                for (i = 0; i < inv.getCash().length; i++) {
                    int devid;
                    // The control arrays stay null until loadMenu's FX task has run
                    // initArraysOfControls, so an inventory arriving earlier skips the row
                    // section.
                    if (txtNoteValueObjArray != null) {
                        if (inv.getCash()[i].getType().intValue() == 4) {
                            DenominationType[] denominations = inv.getCash()[i].getDenomination();

                            // Sorts in place, highest face value first. Rows are found by key, so
                            // the order only decides which entries are handled before noteId or
                            // coinId reaches its array length and the loop breaks.
                            sortDenomination(denominations);
                            if (denominations.length > 1) {
                                for (int j1 = 0; j1 < denominations.length; j1++) {
                                    devid = denominations[j1].getDevid().intValue();
                                    if (devid == 1) {
                                        //BANKNOTES
                                        if (noteId < txtNoteValueObjArray.length) {
                                            double fValue = denominations[j1].getFv().doubleValue();
                                            fValue = fValue / 100.0;
                                            System.out.println("fValue before key : " + fValue);
                                            String key = decimalFormat.format(fValue).replace(",", ".") + "€";
                                            DenominationRow row = noteRows.get(key);
                                            setRowDenominationProperties(row, key, denominations, j1, fValue);
                                            fondCaisseNote += denominations[j1].getPiece().doubleValue() * fValue;
                                            noteId++;
                                        } else {
                                            break;
                                        }

                                    } else if (devid == 2) {
                                        //COINS
                                        if (coinId < txtCoinValueObjArray.length) {
                                            double fValue = denominations[j1].getFv().doubleValue();
                                            fValue = fValue / 100.0;
                                            String key = decimalFormat.format(fValue).replace(",", ".") + "€";
                                            DenominationRow row = coinRows.get(key);
                                            setRowDenominationProperties(row, key, denominations, j1, fValue);
                                            fondCaisseCoin += denominations[j1].getPiece().doubleValue() * fValue;
                                            coinId++;
                                        } else {
                                            break;
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
                // Cassette contents come from the cash units: for devid 1 the units numbered 4056
                // to 4060 are summed into sommeCst, shown in the last note value label; for devid
                // 2 unit 4084 is summed into sommeCoinCst, shown in the last coin value label.
                // Example: 3 pieces of fv 500 add 3 × 500 / 100 = 15.0.
                CashUnitsType[] cashUnits = inv.getCashUnits();
                if (cashUnits != null) {
                    for (i = 0; i < cashUnits.length; i++) {
                        CashUnitType[] cashUnit = cashUnits[i].getCashUnit();

                        if (cashUnits[i].getDevid().intValue() == 1) {
                            for (j = 0; j < cashUnit.length; j++) {
                                int unitno = cashUnit[j].getUnitno().intValue();

                                if (unitno == 4056 || unitno == 4057 || unitno == 4058 || unitno == 4059 || unitno == 4060) {

                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    for (k = 0; k < denominations.length; k++) {
                                        colNoteSum += denominations[k].getPiece().intValue();
                                        System.out.println("___piece X fv = " + denominations[k].getPiece().intValue()
                                                + " X " + denominations[k].getFv().doubleValue() + "");
                                        sommeCst += (denominations[k].getPiece().intValue() * denominations[k].getFv().doubleValue()) / 100d;
                                    }
                                }
                            }

                            // sommeCst accumulates across devid 1 blocks, so the label ends with
                            // their combined sum; string concatenation gives raw double text such
                            // as "15.0€" rather than decimalFormat output.
                            txtNoteValueObjArray[txtNoteValueObjArray.length - 1].setText(sommeCst + "€");
                        } else if (cashUnits[i].getDevid().intValue() == 2) {
                            for (j = 0; j < cashUnit.length; j++) {
                                int unitno = cashUnit[j].getUnitno().intValue();
                                if (unitno == 4084) {
                                    DenominationType[] denominations = cashUnit[j].getDenomination();
                                    if (denominations != null) {
                                        for (k = 0; k < denominations.length; k++) {
                                            colCoinSum += denominations[k].getPiece().intValue();
                                            sommeCoinCst += (denominations[k].getPiece().intValue() * denominations[k].getFv().doubleValue()) / 100d;
                                        }
                                    }
                                }
                            }
                            txtCoinLabelObjArray[txtCoinLabelObjArray.length - 1].setText("La cassette pièce");
                            txtCoinLabelObjArray[txtCoinLabelObjArray.length - 1].setVisible(true);
                            txtCoinValueObjArray[txtCoinValueObjArray.length - 1].setText(sommeCoinCst + "€");
                            txtCoinValueObjArray[txtCoinValueObjArray.length - 1].setVisible(true);
                        }

                    }
                }

                // The float total covers row denominations only, and total_glory adds both
                // cassette sums. Example: coins 120, notes 300, cassettes 15 and 80 → float 420€,
                // total 515€.
                fond_caisse_inventory.setText(decimalFormat.format(fondCaisseCoin + fondCaisseNote) + "€");
                fond_caisse.setText(decimalFormat.format(fondCaisseCoin + fondCaisseNote) + "€");
                total_glory.setText(decimalFormat.format((fondCaisseCoin + fondCaisseNote + (sommeCoinCst + sommeCst))) + "€");
            });
        }
    }

    /**
     * Runs off the FX thread because each step blocks: a synchronous power-control request with
     * argument 1, then on result 0 a saved reboot transaction, a 25-second pause, re-registration
     * for events and a new status request. A non-zero result or RemoteException shows a failure
     * and releases control; the button and menu are restored after any caught outcome.
     */
    public void reboot() {
        disableButton(btn_reboot);
        pane_menu.setDisable(true);

        new Thread(() -> {
            try {
                getFccInstance().takeControl();

                PowerControlResponseType res = getFccInstance().powerControlOperation(1);
                if (res.getResult().intValue() == 0) {
                    TransactionMoneyService.getInstance(m_App).saveRebootGloryTransaction("");
                    setGuidance("Redémarage en cours...");
                    Thread.sleep(25000);
                    registerEventListener();
                    getGloryStatus();
                } else {
                    setGuidance("Echec de l'opération");
                    getFccInstance().releaseControl();

                }
            } catch (RemoteException e1) {
                setGuidance("Echec de l'opération : " + e1.toString());
                getFccInstance().releaseControl();
            } catch (InterruptedException ex) {
                Logger.getLogger(GloryController.class.getName()).log(Level.SEVERE, null, ex);
            }

            enableButton(btn_reboot, "Reboot");
            pane_menu.setDisable(false);
        }).start();
    }

    /**
     * Passes this controller to the client as its IUserInterface event handler.
     */
    public void registerEventListener() {
        this.getFccInstance().registerEventHadler(this);
    }

    /**
     * 70 percent of the screen width less 20 pixels, the base for the money-screen column widths;
     * e.g. 1920 → 1324.
     */
    private double getWidth() {
        return AppVarUtils.getScreenDimension().getWidth() * 0.7 - 20;
    }

    /**
     * Sorts in place by face value, highest first; the subtracting comparator stays in int range
     * for cent values.
     */
    public void sortDenomination(DenominationType[] denominations) {
        Arrays.sort(denominations, (DenominationType s1, DenominationType s2) -> s2.getFv().intValue() - s1.getFv().intValue());
    }

    /**
     * Device event listing counted denominations during cash-in. On the FX thread it parses them,
     * sorts them and, for each one with a matching row, adds the change since the row's displayed
     * count to totalEntreeGlory before writing the new count, then shows the total. Example: the
     * 2€ row shows 3 and the event reports 5 → total +2 × 2.0 = 4.0 and the row becomes 5.
     */
    @Override
    public void setReplenishCounting(List<Element> denomination) {
        System.out.println("_______________setReplenishCounting");
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                DenominationType[] denominations = getFccInstance().getCashDenomiArrayFromNodeListDenomi(denomination);
                int devid, noteId, coinId;
                noteId = coinId = 0;
                sortDenomination(denominations);
                for (int j = 0; j < denominations.length; j++) {

                    double fValue = denominations[j].getFv().doubleValue();
                    fValue = fValue / 100.0;
                    String key = decimalFormat.format(fValue).replace(",", ".") + "€";

                    devid = denominations[j].getDevid().intValue();
                    if (devid == 1) {
                        //BANKNOTES
                        if (noteId < txtNoteValueObjArray.length) {
                            DenominationRow row = noteRows.get(key);
                            incremantTotalEntreAndSetRowDenom(row, denominations, j, fValue, key);
                            noteId++;
                        } else {
                            break;
                        }

                    } else if (devid == 2) {
                        //COINS
                        if (coinId < txtCoinValueObjArray.length) {
                            DenominationRow row = coinRows.get(key);
                            incremantTotalEntreAndSetRowDenom(row, denominations, j, fValue, key);
                            coinId++;
                        } else {
                            break;
                        }

                    }
                }
                total_entree_caisse.setText(decimalFormat.format(totalEntreeGlory) + "€");
            }

            // A row reading "0" contributes its full count; otherwise the displayed count is
            // subtracted first. An unmatched key gives a null row and changes nothing.
            public void incremantTotalEntreAndSetRowDenom(DenominationRow row, DenominationType[] denominations, int j, double fValue, String key) throws NumberFormatException {
                if (row != null) {
                    if (row.getQtt().getText().equals("0")) {
                        totalEntreeGlory += (denominations[j].getPiece().doubleValue() * fValue);
                    } else {
                        totalEntreeGlory += ((denominations[j].getPiece().doubleValue()
                                - Double.valueOf(row.getQtt().getText())) * fValue);
                    }
                    setRowDenominationProperties(row, key, denominations, j, fValue);
                }
            }
        });
    }

    /**
     * Cassette content event: prints the cassette report on the FX thread and records the printed
     * total as a cassette withdrawal transaction. devId 1 is labelled notes and any other value
     * coins.
     */
    @Override
    public void setInventoryCassette(int devId, List<Element> denomination) {

        Platform.runLater(() -> {
            DenominationType[] denominations = getFccInstance().getCashDenomiArrayFromNodeListDenomi(denomination);
            String device = "pièces";
            if (devId == 1) {
                device = "billets";
            }
            PrinterHelper printer = new PrinterHelper();
            double total = printer.printGloryReport("Etat de Cassette " + device + " avant l'ouverture", denominations, "Total cassette");

            TransactionMoneyService.getInstance(m_App).saveTakingCSTGloryTransaction(total,
                    "Prélèvement de Cassette " + device + " avec un montant de "
                    + Formats.CURRENCY.formatValue(total), "prélèvement de Cassette");
        });
    }

    /**
     * Takes control and requests the status asynchronously. On error it releases control, logs,
     * shows a desktop notification and a no-communication message. On a reply it shows the status
     * text and asks for the inventory through InventoryUpdatedEvent; that handler, not this one,
     * releases control and refreshes the screen.
     */
    public void getGloryStatus() {
        this.getFccInstance().takeControl();
        this.getFccInstance().getStatusAsync(new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveErrorgetStatus(Exception ex) {
                getFccInstance().releaseControl();
                LogToFile.log("severe",ex.getMessage(),ex);
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Connexion au Monnayeur a échoué.", 4000, NPosition.BOTTOM_RIGHT);
                super.receiveErrorgetStatus(ex);
                setGuidance("Pas de communication");
            }

            @Override
            public void receiveResultgetStatus(StatusResponse result) {
                setGuidance(getStatusString(result.getStatusResponse().getStatus().getCode().intValue()),
                        result.getStatusResponse().getStatus().getCode().intValue());
                if (result.getStatusResponse().getStatus().getCode().intValue() == 1) {

                }

                if (result.getStatusResponse().getResult().intValue() == 0) {
                    if (result.getStatusResponse().getStatus().getCode().intValue() <= 1
                            || result.getStatusResponse().getStatus().getCode().intValue() == 8) {
                        if (result.getStatusResponse().getStatus().getCode().intValue() != 1) {
                        }
                    }
                }
                getFccInstance().updateInventory(new InventoryUpdatedEvent());
            }
        });
    }
    /**
     * Pending verification data, applied by InventoryUpdatedEvent after a successful inventory and
     * then cleared so a given set is applied at most once.
     */
    private BrueBoxServiceStub.RequireVerifyInfosType gobjVerify;

    /**
     * Clears warnings for procs 3 and 4 on devices 1 and 2 and proc 6 on device 2, then sets proc
     * 1 for each face value of a denomination entry flagged 1, proc 2 for a flagged collection
     * container and proc 5 for a flagged mix stacker. The three info groups must be non-null; a
     * null array inside one is skipped.
     */
    private void setVerifyInfo(RequireVerifyInfosType objVerify) {
        int i, j;
        String devid, val, fv;

        setWarningLabel(3, String.valueOf(1), "");
        setWarningLabel(3, String.valueOf(2), "");
        setWarningLabel(4, String.valueOf(1), "");
        setWarningLabel(4, String.valueOf(2), "");
        setWarningLabel(6, String.valueOf(2), "");

        RequireVerifyDenominationType[] objVerifyDenomi = objVerify.getRequireVerifyDenominationInfos().getRequireVerifyDenomination();
        if (objVerifyDenomi != null) {
            for (i = 0; i <= objVerifyDenomi.length - 1; i++) {
                devid = objVerifyDenomi[i].getDevid().toString();
                val = objVerifyDenomi[i].getVal().toString();
                CashType objCash = objVerifyDenomi[i].getCash();

                // val is parsed as an integer, so a non-numeric value throws
                // NumberFormatException; a flagged entry also needs its cash to be present.
                if (Integer.parseInt(val) == 1 && objCash != null) {
                    DenominationType[] objDenomi = objCash.getDenomination();
                    for (j = 0; j <= objDenomi.length - 1; j++) {
                        fv = objDenomi[j].getFv().toString();
                        setWarningLabel(1, devid, fv);
                    }
                }
            }
        }
        RequireVerifyCollectionContainerType[] objVerifyContainer = objVerify.getRequireVerifyCollectionContainerInfos().getRequireVerifyCollectionContainer();
        if (objVerifyContainer != null) {
            for (i = 0; i <= objVerifyContainer.length - 1; i++) {
                devid = objVerifyContainer[i].getDevid().toString();
                val = objVerifyContainer[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    setWarningLabel(2, devid, "");
                }
            }
        }

        RequireVerifyMixStackerType[] objVerifyMix = objVerify.getRequireVerifyMixStackerInfos().getRequireVerifyMixStacker();
        if (objVerifyMix != null) {
            for (i = 0; i <= objVerifyMix.length - 1; i++) {
                devid = objVerifyMix[i].getDevid().toString();
                val = objVerifyMix[i].getVal().toString();
                if (Integer.parseInt(val) == 1) {
                    setWarningLabel(5, devid, "");
                }
            }
        }
    }

    /**
     * Shows the coin rows reordered as denomination, quantity, amount next to the cassette filter
     * pane; loadFilter then swaps the footer and the message area.
     */
    public void filterCoins() {

        pane_info_money.getChildren().clear();
        pane_info_coins.getChildren().clear();

        pane_info_coins.add(pane_coins, 0, 0);
        pane_info_coins.add(pane_qtt_coins, 1, 0);
        pane_info_coins.add(pane_mt_coins, 2, 0);
        pane_info_money.add(pane_info_coins, 0, 0);
        pane_info_money.add(pane_info_filter, 1, 0);
        loadFilter();
        title_filter_inventory.setText("Contenu de la cassette pièces");

    }

    //List des cassettes en billets dans le filtre 
    public void fiterBanknotes() {
        pane_info_money.getChildren().clear();
        pane_info_banknotes.getChildren().clear();

        pane_info_banknotes.add(pane_banknotes, 0, 0);
        pane_info_banknotes.add(pane_qtt_banknotes, 1, 0);
        pane_info_banknotes.add(pane_mt_banknotes, 2, 0);
        pane_info_money.add(pane_info_banknotes, 0, 0);

        pane_info_money.add(pane_info_filter, 1, 0);

        title_filter_inventory.setText("Contenu de la cassette billets");
        loadFilter();
    }

    /**
     * Leaves the filter view: restores the two-pane layout, reloads the inventory screen, then
     * replaces loadInventory's footer with the cassette-print and leave buttons and restores the
     * back button and guidance pane that loadFilter removed.
     */
    public void backInventory() {
        loadMoneyPanesWithoutCST();
        pane_info_inventory.setVisible(true);
        loadInventory();
        pane_footer.getChildren().clear();
        pane_footer.add(btn_print_filter_cassette, 0, 0);
        pane_footer.add(btn_leave, 1, 0);
        pane_back.getChildren().clear();
        pane_back.add(btn_back, 0, 0);
        pane_message.getChildren().clear();
        pane_message.add(pane_guidance, 0, 0);
    }

    /**
     * Hides the inventory info pane, removes the back button and shows the filter title in the
     * message area; backInventory undoes each of these.
     */
    private void loadFilter() {
        pane_info_inventory.setVisible(false);
        pane_footer.getChildren().clear();
        pane_footer.add(btn_print_filter_cassette, 0, 0);
        pane_footer.add(btn_leave, 1, 0);
        pane_message.getChildren().clear();
        pane_message.add(pane_title_filter_inventory, 0, 0);
        pane_back.getChildren().clear();
    }

    /**
     * Toggles the note unit lock asynchronously, only after takeControl succeeds. RBWUNLocked true
     * sends a lock request and false an unlock request; each callback releases control, and the
     * flag flips and the icon refreshes only on result 0. A successful lock also advances the
     * sequence number through clearInput, and a successful unlock saves a door-opening
     * transaction.
     */
    public void lockUnlockRBW() {
        if (getFccInstance().takeControl()) {
            if (RBWUNLocked) {
                getFccInstance().lockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {

                    @Override
                    public void receiveErrorlockUnitOperation(Exception ex) {
                        getFccInstance().releaseControl();
                    }

                    @Override
                    public void receiveResultlockUnitOperation(LockUnitResponse result) {
                        getFccInstance().releaseControl();
                        if (result.getLockUnitResponse().getResult().intValue() == 0) {
                            clearInput();
                            RBWUNLocked = !RBWUNLocked;
                            setLockUnlockRbwButtonStyle();
                        }

                    }
                });
            } else {

                getFccInstance().unlockUnitOperationAsync(new BrueBoxServiceCallbackHandler() {
                    @Override
                    public void receiveErrorunLockUnitOperation(Exception ex) {
                        getFccInstance().releaseControl();
                        repFC_state = false;
                    }

                    @Override
                    public void receiveResultunLockUnitOperation(UnLockUnitResponse result) {
                        getFccInstance().releaseControl();
                        if (result.getUnLockUnitResponse().getResult().intValue() != 0) {
                            repFC_state = false;
                        } else {
                            TransactionMoneyService.getInstance(m_App).saveUnlockGloryTransaction("Ouverture de porte cassette billets");
                            System.out.println("UnlockUnit success");
                            RBWUNLocked = !RBWUNLocked;
                            setLockUnlockRbwButtonStyle();
                        }

                    }
                });

            }
        }
    }

    /**
     * Picks the icon from the flag inside Platform.runLater, so callers on any thread can use it.
     */
    public void setLockUnlockRbwButtonStyle() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (RBWUNLocked) {
                    note_verro.setImage(image_lock);
                } else {
                    note_verro.setImage(image_unlock);
                }
            }
        });
    }

    /**
     * Device event that a unit was locked: device 2 clears the coin flag, any other ID the note
     * flag, and the matching icon follows.
     */
    @Override
    public void setLocked(int deviceID) {
        if (2 == deviceID) {
            RCWUNLocked = false;
            setLockUnlockRcwButtonStyle();
        } else {
            RBWUNLocked = false;
            setLockUnlockRbwButtonStyle();
        }
    }

    /**
     * Synchronous counterpart for the coin unit (device 2): it blocks the calling thread, flips
     * RCWUNLocked only on result 0 and saves a transaction on a successful unlock, then releases
     * control and refreshes the icon whether or not the request succeeded. takeControl's result is
     * not checked.
     */
    public void lockUnlockRCW() {
        this.getFccInstance().takeControl();
        if (RCWUNLocked) {
            try {
                LockUnitResponseType res = this.getFccInstance().lockUnitOperation(2);
                if (res.getResult().intValue() == 0) {
                    RCWUNLocked = !RCWUNLocked;
                }
            } catch (RemoteException e) {
                setGuidance("Echec de l'opération : " + e.getMessage());
            }
        } else {
            try {
                UnLockUnitResponseType res = this.getFccInstance().unLockUnitOperation(2);
                if (res.getResult().intValue() == 0) {
                    RCWUNLocked = !RCWUNLocked;
                    TransactionMoneyService.getInstance(m_App).saveUnlockGloryTransaction("Ouverture de porte cassette pièces");
                }
            } catch (RemoteException e) {
                setGuidance("Echec de l'opération : " + e.getMessage());
            }
        }
        getFccInstance().releaseControl();
        setLockUnlockRcwButtonStyle();
    }

    public void setLockUnlockRcwButtonStyle() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (RCWUNLocked) {
                    coin_verro.setImage(image_lock);
                } else {
                    coin_verro.setImage(image_unlock);
                }
            }
        });
    }

    /**
     * Called after finished device operations to advance the client's sequence number and clear
     * repFC_state.
     */
    private void clearInput() {
        getFccInstance().addSequenceNumber();
        this.repFC_state = false;

    }

    /**
     * Covers the four footer action buttons; menu buttons are handled through pane_menu and
     * disableButton.
     */
    public void setDisableAllButtons(boolean b) {
        btn_valid.setDisable(b);
        btn_leave.setDisable(b);
        btn_extract.setDisable(b);
        btn_collect.setDisable(b);
    }

    /**
     * Zeroes the quantity and amount labels of every row and the cash-in total; the "0" quantities
     * are what setReplenishCounting reads as no earlier count.
     */
    private void clearRows() {
        clearRowsForMap(coinRows);
        clearRowsForMap(noteRows);
        total_entree_caisse.setText("0.0 €");
    }

    /**
     * The map step only sets the quantity and passes the entry on; forEachOrdered then sets the
     * amount.
     */
    public void clearRowsForMap(Map<String, DenominationRow> map) {
        map.entrySet().stream().map((entry) -> {
            entry.getValue().getQtt().setText("0");
            return entry;
        }).forEachOrdered((entry) -> {
            entry.getValue().getMt().setText("0.0 €");
        });
    }

    /**
     * Starts cash-in synchronously on the calling thread. replenishing is set before the request
     * so loadMenu and the cancel prompt treat the screen as an open cash-in; a non-zero result
     * clears the guidance and advances the sequence number, and a RemoteException shows the error
     * text.
     */
    public void repFromEntrance() {
        replenishing = true;
        setGuidance("Réapprovisionnement à partir de l'entrée... ");
        try {
            StartReplenishmentFromEntranceResponseType res = getFccInstance().startRepFEOperation();
            if (res.getResult().intValue() != 0) {
                clearInput();
                setGuidance("");
            }
        } catch (RemoteException e) {
            setGuidance("Echec de l'opération : " + e.getMessage());
        }
    }

    /**
     * Writes one inventory entry into its row; a null row (no label matching the key) is ignored.
     * In change mode the amount column keeps the amount requested for extraction. The status code
     * indexes both bkColors and denominationStatus, so it must lie in 0–4; e.g. status 1 shows
     * "Presque vide" in #f1c40f.
     */
    public void setRowDenominationProperties(DenominationRow row, String key, DenominationType[] denominations, int j, double fValue) {
        System.out.println("key : " + key);
        if (row != null) {
            row.getLabel().setText(key);
            row.getQtt().setText(denominations[j].getPiece().toString());
            if (!currentView.equals(CHANGE_SORTIE)) {
                row.getMt().setText(decimalFormat.format(denominations[j].getPiece().doubleValue() * fValue) + "€");
            }

            row.getStatus().setTextFill(bkColors[denominations[j].getStatus().intValue()]);

            System.out.println("bkColors[denominations[j].getStatus().intValue()]" + bkColors[denominations[j].getStatus().intValue()]);
            row.getStatus().setText(denominationStatus[denominations[j].getStatus().intValue()]);

        }
    }

    /**
     * FXML handler for the validate button, acting on currentView. ENTREE ends cash-in on a
     * background thread, releases control, prints the entry report when denominations came back,
     * and then restores the valid button text and icon that disableButton replaced. CHANGE_ENTRE
     * ends cash-in and, on success, switches to CHANGE_SORTIE and opens the cash-out screen on the
     * FX thread. Other views only log.
     */
    @FXML
    private void validateCurrentOperation() {
        System.out.println("validateCurrentOperation :: currentView = " + currentView);

        switch (currentView) {

            case ENTREE:
                disableButton(btn_valid);
                setDisableAllButtons(true);
                new Thread(() -> {
                    updateInventory = false;
                    // A null result means the device refused or the call failed: nothing is
                    // printed and replenishing stays true, so the cash-in can still be cancelled.
                    denominations = endRepFromEntrance();
                    getFccInstance().releaseControl();
                    if (denominations != null) {
                        PrinterHelper printer = new PrinterHelper();
                        printer.printGloryReport("Rapport d'entrée d'argent ", denominations, "Total Entrée");
                        replenishing = false;
                    }
                    Platform.runLater(() -> {
                        btn_valid.setText("valider");
                        Image imageValid = new Image(getClass().getResourceAsStream("/com/telvozo/images/valid.png"));
                        btn_valid.setGraphic(new ImageView(imageValid));
                    });

                }).start();
                break;
            case CHANGE_ENTRE:
                setDisableAllButtons(true);
                new Thread(() -> {
                    updateInventory = true;
                    denominations = endRepFromEntrance();
                    if (denominations != null) {
                        replenishing = false;
                        currentView = CHANGE_SORTIE;

                        Platform.runLater(this::loadSortie);
                    }
                }).start();

                break;

            default:
                System.out.println("validate not defined");
                break;

        }
    }

    /**
     * Ends cash-in synchronously. On result 0 it records the displayed cash-in total as a
     * replenishment transaction, advances the sequence number and returns the denominations the
     * device reports. Any other result shows a failure and returns null; an exception, including a
     * BasicException when total_entree_caisse cannot be parsed by Formats.CURRENCY, is logged and
     * also yields null.
     */
    public DenominationType[] endRepFromEntrance() {
        try {
            EndReplenishmentFromEntranceResponseType res = getFccInstance().endRepFEOperation();
            if (res.getResult().intValue() == 0) {
                setDisableAllButtons(true);
                String totalEntreeString = total_entree_caisse.getText();
                double totalsEntre = Double.valueOf(Formats.CURRENCY.parseValue(totalEntreeString).toString());
                TransactionMoneyService.getInstance(m_App).saveReplenishGloryTransaction(totalsEntre, "");
                clearInput();
                setGuidance("");
                return res.getCash().getDenomination();
            }
            setGuidance("Echec de l'opération");

        } catch (Exception e) {
            LogToFile.log("severe", e.getMessage(), e);
            setGuidance("Echec de l'opération : " + e.getMessage());
        }
        return null;
    }

    /**
     * Cancel path by view: an open cash-in goes through the confirmation dialog, and any other
     * view returns to the menu.
     */
    public void cancelCurrentOperation() {

        switch (currentView) {
            case ENTREE:
                cancelReplenishementCanfirm();
                break;

            case CHANGE_ENTRE:
                cancelReplenishementCanfirm();
                break;
            default:
                loadMenu();
                System.out.println("validate not defined");
                break;
        }
    }

    /**
     * Asks for confirmation only while a cash-in is open. On OK it stops inventory screen updates,
     * sends the device cancel in the background, clears replenishing and returns to the menu.
     * showAndWait blocks until the dialog closes, so this must be called on the FX thread.
     */
    public void cancelReplenishementCanfirm() {
        if (replenishing) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Etes vous sur de vouloir Annuler l'opération ?",
                    ButtonType.OK, ButtonType.CANCEL);

            DialogPane root = alert.getDialogPane();
            Stage dialogStage = new Stage(StageStyle.UTILITY);
            // Each dialog button stores its ButtonType in the pane's user data and closes the
            // stage; closing the window another way leaves the user data null, which reads as no
            // confirmation.
            root.getButtonTypes().forEach((buttonType) -> {
                ButtonBase button = (ButtonBase) root.lookupButton(buttonType);
                button.setOnAction((event) -> {
                    root.setUserData(buttonType);
                    dialogStage.close();
                });
            });
            // The DialogPane is still the root of the Alert's own scene; replacing that root
            // detaches it so it can become the root of the new Scene, since a node can be the root
            // of only one scene.
            root.getScene().setRoot(new Group());
            root.setPadding(new javafx.geometry.Insets(10, 0, 10, 0));
            Scene scene = new Scene(root);
            dialogStage.setScene(scene);
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setAlwaysOnTop(true);
            dialogStage.setResizable(false);
            dialogStage.showAndWait();
            Optional<ButtonType> result = Optional.ofNullable((ButtonType) root.getUserData());

            if (result.isPresent() && result.get() == ButtonType.OK) {
                updateInventory = false;
                cancelRepFromEntrance();
                replenishing = false;
                pane_menu.setDisable(false);
                loadMenu();
            }

        }
    }

    /**
     * Sends the cancel request on a background thread; the result, whether 0, 10 or another code,
     * is only written to standard output, and a RemoteException is caught without action.
     */
    public void cancelRepFromEntrance() {

        setGuidance("Annulation de l'opération en cours...");
        new Thread(() -> {
            try {
                ReplenishmentFromEntranceCancelResponseType res = getFccInstance().cancelRepFEOperation();
                if (res.getResult().intValue() == 0
                        || res.getResult().intValue() == 10) {
                    System.out.println("FCC_SUCCESS || FCC_SHORTAGE ");

                } else {
                    System.out.println("@@@@@@@@@@res.getResult().intValue()" + res.getResult().intValue());
                }
            } catch (RemoteException e) {
            }

        }).start();

    }

    /**
     * Builds a surplus collection from the displayed inventory when the device is free: a note
     * denomination above 20 pieces gives a Collect entry with piece 20 on device 1, a coin
     * denomination above 60 gives one with piece 60 on device 2, and the list goes to
     * fccCollectSurPlus. Face values are the label number in cents; e.g. label 10€ with 35 notes →
     * fv "1000", piece 20, amount += 10 × 15 = 150.
     */
    public void collectSurPlus() {
        if (!gloryOccuped && getFccInstance().takeControl()) {
            disableButton(btn_collectSurPlus);
            typeCollection = "collectSurPlus";
            try {
                List<Collect> collectList = new ArrayList<>();
                double fvDoubl, labelDouble;
                double amount = 0.0;
                int nbNotes;
                for (int j = 0; j < txtNoteLabelObjArray.length - 1; j++) {
                    // Quantities are read from the value labels; a NumberFormatException from a
                    // label or a face value ends the method in the catch before any device
                    // request.
                    nbNotes = Integer.parseInt(txtNoteValueObjArray[j].getText()) - 20;
                    if (nbNotes > 0) {
                        fvDoubl = Double.valueOf(
                                txtNoteLabelObjArray[j].getText().replace("€", "")) * 100;
                        labelDouble = fvDoubl / 100;
                        Collect collect = new Collect();
                        collect.setFv((int) fvDoubl + "");
                        collect.setPiece(20);
                        collect.setDevice(1);
                        collect.setFvDouble(fvDoubl);
                        amount += labelDouble * nbNotes;
                        collectList.add(collect);
                    }
                }
                for (int j = 0; j < txtCoinLabelObjArray.length - 1; j++) {
                    nbNotes = Integer.parseInt(txtCoinValueObjArray[j].getText()) - 60;
                    if (nbNotes > 0) {
                        fvDoubl = Double.valueOf(
                                txtCoinLabelObjArray[j].getText().replace("€", "")) * 100;
                        labelDouble = fvDoubl / 100;

                        Collect collect = new Collect();
                        collect.setFv((int) fvDoubl + "");
                        collect.setPiece(60);
                        collect.setDevice(2);
                        collect.setFvDouble(fvDoubl);

                        collectList.add(collect);
                        amount += labelDouble * nbNotes;
                    }
                }

                System.out.println("collectList " + collectList.size());
                fccCollectSurPlus(collectList, 0);

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends a collection request and handles the reply. Results 0 and 12 count as collected: for
     * each cash entry with denominations it adds piece × value to amountCollected and prints a
     * report, saving a surplus transaction when typeCollection says so. amountCollected is not
     * reset between cash entries, so the saved amount is a running total; e.g. entries worth 30
     * and 50 save 30 then 80. Any reply advances the sequence number and releases control, and an
     * error shows a message and releases control.
     */
    public void fccCollectToCst(List<Collect> collectList, int option) {
        this.getFccInstance().collectSurplus(collectList, option, new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveErrorcollectOperation(Exception ex) {
                ex.printStackTrace();
                setGuidance("Echec de l'opération : " + ex.getMessage());
                getFccInstance().releaseControl();
            }

            @Override
            public void receiveResultcollectOperation(CollectResponse result) {
                if (result.getCollectResponse().getResult().intValue() == 0
                        || result.getCollectResponse().getResult().intValue() == 12) {
                    double amountCollected = 0;
                    System.out.println("-------------------------------------" + result.getCollectResponse().getCash().length);
                    for (CashType cash : result.getCollectResponse().getCash()) {
                        DenominationType[] denominations = cash.getDenomination();
                        System.out.println("_________________denominations " + denominations);
                        if (denominations != null && denominations.length >= 1) {
                            for (int j = 0; j < denominations.length; j++) {
                                double fValue = denominations[j].getFv().doubleValue();
                                fValue = fValue / 100.0;
                                amountCollected += (denominations[j].getPiece().doubleValue() * fValue);

                            }
                            PrinterHelper printer = new PrinterHelper();
                            printer.printGloryReport("Rapport de collect ", denominations, "Total collecté");

                            if ("collectSurPlus".equals(typeCollection)) {
                                TransactionMoneyService.getInstance(m_App).saveCollectSurPlusGloryTransaction(amountCollected, "");
                            }
                        }
                    }

                }
                clearInput();
                if ("collectSurPlus".equals(typeCollection)) {
                    typeCollection = "";
                    enableButton(btn_collectSurPlus, "Collect surplus");
                }
                getFccInstance().releaseControl();
            }
        });
    }

    /**
     * Same request and reply handling as fccCollectToCst with the surplus report title and no
     * transaction save; the error path also clears typeCollection and restores btn_collectSurPlus.
     */
    public void fccCollectSurPlus(List<Collect> collectList, int option) {
        this.getFccInstance().collectSurplus(collectList, option, new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveErrorcollectOperation(Exception ex) {
                ex.printStackTrace();
                setGuidance("Echec de l'opération : " + ex.getMessage());
                typeCollection = "";
                enableButton(btn_collectSurPlus, "Collect surplus");
                getFccInstance().releaseControl();
            }

            @Override
            public void receiveResultcollectOperation(CollectResponse result) {
                if (result.getCollectResponse().getResult().intValue() == 0
                        || result.getCollectResponse().getResult().intValue() == 12) {
                    double amountCollected = 0;
                    System.out.println("-------------------------------------" + result.getCollectResponse().getCash().length);
                    for (CashType cash : result.getCollectResponse().getCash()) {
                        DenominationType[] denominations = cash.getDenomination();
                        System.out.println("_________________denominations " + denominations);
                        if (denominations != null && denominations.length >= 1) {
                            for (int j = 0; j < denominations.length; j++) {
                                double fValue = denominations[j].getFv().doubleValue();
                                fValue = fValue / 100.0;
                                amountCollected += (denominations[j].getPiece().doubleValue() * fValue);

                            }
                            PrinterHelper printer = new PrinterHelper();
                            printer.printGloryReport("Rapport de collect du surplus", denominations, "Total collecté");

                        }
                    }

                }
                clearInput();
                if (typeCollection.equals("collectSurPlus")) {
                    typeCollection = "";
                    enableButton(btn_collectSurPlus, "Collect surplus");
                }
                getFccInstance().releaseControl();
            }
        });
    }

    /**
     * Prints the last stored inventory, which setInventory keeps even while screen updates are
     * off; nothing happens before the first inventory arrives.
     */
    public void printCurrentInventory() {
        if (inventory != null) {
            PrinterHelper printer = new PrinterHelper();
            printer.printInventory(inventory);
        }
    }

    /**
     * Sums the note and coin amount labels with Formats.CURRENCY, passing 0 as the parse default;
     * a BasicException stops the summing and the partial total is shown.
     */
    public void calculTotalSorti() {
        double total = 0;
        try {
            for (Label label : mtNoteValueObjArray) {
                total += (Double) Formats.CURRENCY.parseValue(label.getText(), 0);
            }

            for (Label label : mtCoinValueObjArray) {
                total += (Double) Formats.CURRENCY.parseValue(label.getText(), 0);
            }
        } catch (BasicException ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }

        total_sortie.setText(Formats.CURRENCY.formatValue(total));

    }

    /**
     * Sends to the cassette everything beyond the quantities typed for extraction:
     * buildDenominationsToCollect makes the list, the displayed exit total is saved as a
     * collection transaction, and fccCollectToCst runs the request asynchronously. The transaction
     * is saved and clearInput runs before the device replies. A BasicException from parsing the
     * total is logged before any transaction is saved.
     */
    public void collectMoneyInCst() {
        try {
            setDisableAllButtons(true);
            double totalsortie;
            List<Collect> collectList = new ArrayList<>();
            buildDenominationsToCollect(collectList);

            String totalString = total_sortie.getText();
            totalsortie = Double.valueOf(Formats.CURRENCY.parseValue(totalString).toString());
            System.out.println("+++++++++++++++++++++collectList.size" + collectList.size());
            TransactionMoneyService.getInstance(m_App).saveCollectGloryTransaction(totalsortie, "");
            fccCollectToCst(collectList, 0);
            clearInput();
        } catch (BasicException ex) {
            LogToFile.log("sever","Il se peut que le format du total sortie imparsable. ",ex);
        }
    }

    /**
     * Dispenses the typed quantities. With both totals present, change mode (CHANGE_SORTIE)
     * requires the exit total to equal the cash-in total exactly, while other views proceed; with
     * only the exit total present it proceeds too. Example: cash-in 20.00 and exit 15.00 in change
     * mode → no extraction, the exit total turns red and the system beeps. An empty exit total
     * sends nothing.
     */
    public void collectMoneyInExit() {
        try {
            double totalsortie = 0;
            String totalEntreeString = total_entree_caisse.getText();
            String totalString = total_sortie.getText();
            System.out.println("totalString :" + totalString);
            boolean doExtract = true;
            if (!totalEntreeString.isEmpty() && !totalString.isEmpty()) {
                totalsortie = Double.valueOf(Formats.CURRENCY.parseValue(totalString).toString());
                double totalsEntre = Double.valueOf(Formats.CURRENCY.parseValue(totalEntreeString).toString());
                doExtract = (currentView.equals(CHANGE_SORTIE)
                        && totalsortie == totalsEntre)
                        || !currentView.equals(CHANGE_SORTIE);
            } else if (!totalString.isEmpty()) {
                totalsortie = Double.valueOf(Formats.CURRENCY.parseValue(totalString).toString());
            }
            if (doExtract && !totalString.isEmpty()) {
                setDisableAllButtons(true);
                List<Collect> collectList = new ArrayList<>();
                buildDenominationsToExtract(collectList);
                // The transaction is saved and the report printed without waiting for the device;
                // ChangeCompleteEvent handles the reply later.
                TransactionMoneyService.getInstance(m_App).saveExtractGloryTransaction(totalsortie, "");
                getFccInstance().takeControl();
                this.getFccInstance().extractMoney(totalsortie, collectList, new ChangeCompleteEvent());
                if (currentView.equals(CHANGE_SORTIE)) {
                    // In change mode the report is built against the cash-in denominations kept in
                    // the denominations field; otherwise it prints a plain extraction total.
                    new PrinterHelper().printGloryReport("Rapport d'extraction d'argent", collectList, denominations);
                } else {
                    new PrinterHelper().printGloryReport("Rapport d'extraction d'argent", collectList, "Total extrait");

                }

                clearInput();
            }
            if (!doExtract) {
                total_sortie.setStyle("-fx-text-fill: red  ;");
                Toolkit.getDefaultToolkit().beep();
            }

        } catch (BasicException ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }

    /**
     * For each filled quantity field, adds inventory minus requested when positive; e.g. 30 coins
     * of 0.2€ with 10 requested → fv "20", piece 20. A blank field skips the denomination, so none
     * of its stock is collected, and an exhausted row (difference 0 or less) adds nothing.
     */
    public void buildDenominationsToCollect(List<Collect> collectList) throws NumberFormatException {
        collectList.clear();
        for (int j = 0; j < txtNoteLabelObjArray.length - 1; j++) {
            if (!qttSortieNoteArray[j].getText().isEmpty()) {
                int nbNotes = Integer.parseInt(txtNoteValueObjArray[j].getText())
                        - Integer.parseInt(qttSortieNoteArray[j].getText());
                if (nbNotes > 0) {
                    Collect collect = new Collect();
                    collect.setFv((int) (Double.valueOf(
                            txtNoteLabelObjArray[j].getText().replace("€", "")) * 100) + "");
                    collect.setPiece(nbNotes);
                    collectList.add(collect);
                }
            }
        }
        for (int j = 0; j < txtCoinLabelObjArray.length - 1; j++) {
            if (!qttSortieCoinArray[j].getText().isEmpty()) {
                int nbCoins = Integer.parseInt(txtCoinValueObjArray[j].getText())
                        - Integer.parseInt(qttSortieCoinArray[j].getText());
                if (nbCoins > 0) {
                    Collect collect = new Collect();
                    collect.setFv((int) (Double.valueOf(
                            txtCoinLabelObjArray[j].getText().replace("€", "")) * 100) + "");
                    collect.setPiece(nbCoins);
                    collectList.add(collect);
                }
            }
        }
    }

    /**
     * For each filled field whose request does not exceed the inventory, adds the requested count
     * with device 1 for notes and 2 for coins; a request above stock is left out without notice.
     * Example: label 5€, field 4, inventory 10 → fv "500", piece 4, fvDouble 500.0.
     */
    public void buildDenominationsToExtract(List<Collect> collectList) throws NumberFormatException {
        collectList.clear();
        for (int j = 0; j < txtNoteLabelObjArray.length - 1; j++) {
            if (!qttSortieNoteArray[j].getText().isEmpty()) {
                int piecesToExtract = Integer.parseInt(qttSortieNoteArray[j].getText());
                int nbNotes = Integer.parseInt(txtNoteValueObjArray[j].getText()) - piecesToExtract;
                if (nbNotes >= 0) {
                    double fvDoubl = Double.valueOf(txtNoteLabelObjArray[j].getText().replace("€", "")) * 100;

                    Collect collect = new Collect();
                    collect.setFv((int) fvDoubl + "");
                    collect.setPiece(piecesToExtract);
                    collect.setDevice(1);
                    collect.setFvDouble(fvDoubl);

                    collectList.add(collect);
                }
            }
        }
        for (int j = 0; j < txtCoinLabelObjArray.length - 1; j++) {
            if (!qttSortieCoinArray[j].getText().isEmpty()) {
                int piecesToExtract = Integer.parseInt(qttSortieCoinArray[j].getText());
                int nbCoins = Integer.parseInt(txtCoinValueObjArray[j].getText()) - piecesToExtract;
                if (nbCoins >= 0) {
                    double fvDoubl = Double.valueOf(txtCoinLabelObjArray[j].getText().replace("€", "")) * 100;

                    Collect collect = new Collect();
                    collect.setFv((int) fvDoubl + "");
                    collect.setPiece(piecesToExtract);
                    collect.setDevice(2);
                    collect.setFvDouble(fvDoubl);
                    collectList.add(collect);
                }
            }
        }

    }

    /**
     * Synchronous; runs only when the device is free and control is obtained, reports the result
     * through setGuidanceToPretToggle and then releases control. closeExitCover follows the same
     * steps.
     */
    public void openExitCover() {
        if (!gloryOccuped && getFccInstance().takeControl()) {
            try {
                setGuidance("clapet Ouvert  en cours...");
                int res = this.getFccInstance().openExitCover();
                setGuidanceToPretToggle(res);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                setGuidance("Echec de l'opération : " + e1.getMessage());
            }
            getFccInstance().releaseControl();
        }
    }

    public void closeExitCover() {
        if (!gloryOccuped && getFccInstance().takeControl()) {
            try {
                setGuidance("Fermeture du clapet en cours...");
                int res = this.getFccInstance().closeExitCover();
                setGuidanceToPretToggle(res);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                setGuidance("Echec de l'opération : " + e1.getMessage());
            }
            getFccInstance().releaseControl();
        }
    }

    /**
     * Runs the reject request on a background thread with the menu disabled; the busy check
     * happens inside the thread, and the button and menu are restored whether or not the request
     * was sent.
     */
    public void rejectCoinAndNote() {
        disableButton(btn_reject);
        pane_menu.setDisable(true);
        new Thread(() -> {
            if (!gloryOccuped && getFccInstance().takeControl()) {
                try {
                    setGuidance("Rejet en cours...");
                    int res = getFccInstance().rejectCoin();
                    setGuidanceToPretToggle(res);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    setGuidance("Echec de l'opération : " + e1.getMessage());
                }
                getFccInstance().releaseControl();
            }
            enableButton(btn_reject, "Rejet pièces");
            pane_menu.setDisable(false);
        }).start();
    }

    /**
     * Maps a device result to guidance: 0 shows ready and any other value a failure.
     */
    public void setGuidanceToPretToggle(int res) {
        if (res == 0) {
            setGuidance("Monnayeur Pret");
        } else {
            setGuidance("Echec de l'opération");
        }
    }

    /**
     * Chooses close or open from clapetOpened, then flips the flag and relabels the button even
     * when the guard in the called method skipped the request.
     */
    public void openOrCloseClapet() {
        if (clapetOpened) {
            closeExitCover();
        } else {
            openExitCover();
        }
        clapetOpened = !clapetOpened;
        btn_open_close_clapet.setText(clapetOpened ? "Femeture du Clapet" : "Ouverture du Clapet");
    }

    /**
     * currentView must be CHANGE_ENTRE before loadEntree, which keeps that value instead of ENTREE
     * so validation continues into the cash-out step.
     */
    public void toChangeView() {
        currentView = CHANGE_ENTRE;
        loadEntree();
    }

    /**
     * Moves the history one calendar day back. When the current hour is at most AppLocal.dateEnd,
     * today and yesterday are shifted back a day, so early hours count as the previous day for the
     * Aujourd'hui and Hier labels and the next button. Example with dateEnd 4 at 02:00 on the
     * 10th: today is taken as the 9th, so stepping from the 10th to the 9th shows Aujourd'hui and
     * hides next.
     */
    public void previous() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);
        if (today.getTime().getHours() >= 0
                && today.getTime().getHours() <= AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if ((today.getTime().getYear() == cal.getTime().getYear())
                && (today.getTime().getMonth() == cal.getTime().getMonth())
                && (today.getTime().getDate() == cal.getTime().getDate())) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        if ((yesterday.getTime().getYear() == cal.getTime().getYear())
                && (yesterday.getTime().getMonth() == cal.getTime().getMonth())
                && (yesterday.getTime().getDate() == cal.getTime().getDate())) {
            jdate.setText("Hier");
        }
        date = cal.getTime();
        setTime(date);
        try {
            loadTransactions();

        } catch (Exception ex) {
            LogToFile.log("sever",null,ex);
        }
    }

    /**
     * Mirror of previous one day forward; the same hour rule decides when the label reads
     * Aujourd'hui and the next button is hidden, which is what keeps the user from moving past
     * today.
     */
    public void next() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DATE, -1);
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if (today.getTime().getHours() >= 0 && today.getTime().getHours() <= AppLocal.dateEnd) {
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        if ((today.getTime().getYear() == cal.getTime().getYear())
                && (today.getTime().getMonth() == cal.getTime().getMonth())
                && (today.getTime().getDate() == cal.getTime().getDate())) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        if ((yesterday.getTime().getYear() == cal.getTime().getYear())
                && (yesterday.getTime().getMonth() == cal.getTime().getMonth())
                && (yesterday.getTime().getDate() == cal.getTime().getDate())) {
            jdate.setText("Hier");
        }
        date = cal.getTime();
        setTime(date);
        try {
            loadTransactions();
        } catch (Exception ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }

    /**
     * Turns a day into the query window: start is the day plus AppLocal.dateStart hours; end is
     * the day plus dateEnd hours, or dateEnd + 24 when dateStart ≥ dateEnd so the window crosses
     * midnight. Example: dateStart 6, dateEnd 4 on the 9th at midnight → 06:00 on the 9th to 04:00
     * on the 10th. Hours are added to the given instant, so a non-midnight date shifts both
     * bounds.
     */
    public void setTime(Date date) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);
        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        dateStart = calStart.getTime();

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);
        if (AppLocal.dateStart >= AppLocal.dateEnd) {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
        } else {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
        }
        dateEnd = calEnd.getTime();
    }

    /**
     * Replaces the table items with the movements between dateStart and dateEnd; setTime must have
     * run first.
     */
    public void loadTransactions() {
        ObservableList<TransactionMoneyView> data = TransactionMoneyService.getInstance(m_App).getOListTransactionGloryBetween(dateStart, dateEnd);
        tableView.setItems(data);
    }

    /**
     * Cancels a pending cash-in when the stored status is 3 or the guidance text is exactly "En
     * attente de dépôt", the device is free and control is obtained; CancelCashinCompleteEvent
     * releases control on the reply or error.
     */
    public void cancelTransaction() {

        if ((this.status == 3 || "En attente de dépôt".equals(guidance_label.getText())) && !gloryOccuped && getFccInstance().takeControl()) {
            this.getFccInstance().cancelCashInAsync(new CancelCashinCompleteEvent());
        }
    }

    /**
     * On the FX thread, replaces the button's graphic and text with the shared loader sized to the
     * button's preferred size, then disables the button and the whole menu.
     */
    public void disableButton(Button b) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                System.out.println("________________" + b.getText());
                imageLoading.setFitWidth(b.getPrefWidth());
                imageLoading.setFitHeight(b.getPrefHeight());
                b.setGraphic(imageLoading);
                b.setText(null);
                b.setDisable(true);
                pane_menu.setDisable(true);
            }
        });
    }

    /**
     * Restores the given text, clears the graphic (so an icon the button had is not brought back)
     * and re-enables the button and the menu pane on the FX thread.
     */
    public void enableButton(Button b, String title) {
        Platform.runLater(() -> {
            System.out.println("________________" + b.getText());
            b.setGraphic(null);
            b.setText(title);
            b.setDisable(false);
            pane_menu.setDisable(false);
        });
    }

    /**
     * Reply handler for cancelCashInAsync: releases control in both paths, saves a zero-amount
     * cancel transaction for results 0 and 10, and advances the sequence number on any reply.
     */
    class CancelCashinCompleteEvent extends BrueBoxServiceCallbackHandler {

        @Override
        public void receiveErrorcashinCancelOperation(Exception ex) {
            getFccInstance().releaseControl();
            ex.printStackTrace();
        }

        @Override
        public void receiveResultcashinCancelOperation(CashinCancelResponse result) {
            getFccInstance().releaseControl();
            if (result.getCashinCancelResponse().getResult().intValue() == 0
                    || result.getCashinCancelResponse().getResult().intValue() == 10) {

                System.out.println("result.getCashinCancelResponse().getManualDeposit() : " + result.getCashinCancelResponse().getManualDeposit());
                TransactionMoneyService.getInstance(m_App).saveCancelGloryTransaction(0.0, "");
            }
            clearInput();
        }
    }

    class ChangeCompleteEvent extends BrueBoxServiceCallbackHandler {

        /**
         * Builds a text summary and adds the total in cents to amount[0], a one-element array used
         * as an output. Returns "Nothing" when there are no denominations and manual is 0 or less;
         * manual must be a base-10 integer string, since Integer.parseInt throws otherwise.
         * Example: fv 200 × 3 and manual "150" → amount[0] grows by 600 then 150, reaching 750.
         */
        private String getDetailDenom(DenominationType[] dnm, int[] amount, String manual) {
            String retStr = "";
            if ((dnm == null) && (Integer.parseInt(manual) <= 0)) {
                retStr = "Nothing";
            } else {
                if (dnm != null) {
                    for (int i = 0; i < dnm.length; i++) {
                        amount[0] = amount[0] + (dnm[i].getFv().intValue() * dnm[i].getPiece().intValue());
                        retStr += "\n  " + decimalFormat.format(dnm[i].getFv().intValue() / 100) + "Euro " + dnm[i].getPiece().intValue() + " Pieces, ";
                    }

                }
                if (Integer.parseInt(manual) > 0) {
                    amount[0] += Integer.parseInt(manual);
                    retStr += "\n  Manual Input " + decimalFormat.format(Double.parseDouble(manual) / 100D) + "Euro, ";
                }
            }
            return retStr;
        }

        /**
         * Reply handler for extractMoney: result 0 and codes 10, 99 and 100 are only logged; 1, or
         * a cancelled flag on the client, shows a cancellation message; any other code shows a
         * busy message.
         */
        @Override
        public void receiveResultchangeOperation(ChangeResponse result) {
            System.out.println("______________                     _________________________");
            if (result.getChangeResponse().getResult().intValue() == 0) {
                System.out.println("2873 : FCC_SUCCESS ");
            } else if (result.getChangeResponse().getResult().intValue() == 1
                    || getFccInstance().isCancelled()) {
                setGuidance("L'operation est annulé ");
            } else if (result.getChangeResponse().getResult().intValue() == 10
                    || result.getChangeResponse().getResult().intValue() == 99
                    || result.getChangeResponse().getResult().intValue() == 100) {
                System.out.println("FCC_SHORTAGE || FCC_INTERNAL_ERROR || FCC_MACHINE_ERROR");
            } else {
                setGuidance("Le monnayeur est occupé .");
            }
        }
    }

    /**
     * On result 0 it releases control, leaves the initial state, hands the inventory to
     * setInventory and applies pending verification data. Result 21 is only logged. Other results
     * re-send the request with this same handler while initial_state is true, so retries continue
     * until a 0 or 21 arrives; after the first success such results are dropped.
     */
    class InventoryUpdatedEvent extends BrueBoxServiceCallbackHandler {

        @Override
        public void receiveResultinventoryOperation(InventoryResponse result) {
            InventoryResponseType response = result.getInventoryResponse();
            if (response.getResult().intValue() == 0) {
                getFccInstance().releaseControl();
                if (initial_state) {
                    initial_state = false;
                }
                System.out.println("clsBrueBoxService_InventoryOperationCompleted");
                setInventory(response);

                if (gobjVerify != null) {
                    setVerifyInfo(gobjVerify);
                    gobjVerify = null;
                }
            } else if (response.getResult().intValue() == 21) {

                System.out.println("invalid session id ");
            } else if (initial_state) {
                getFccInstance().updateInventory(this);
            }
        }
    }

}
