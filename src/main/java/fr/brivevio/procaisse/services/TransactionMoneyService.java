/*
 * Saves each cash machine movement as one row, stamped with the current time and with the user of
 * the AppView passed most recently. It also lists the movements of a period as table rows. Each
 * public save method fixes the movement's kind and passes it to one private save, and all reads
 * and writes go through a single data access object.
 */
package fr.brivevio.procaisse.services;

import com.telvozo.controlFX.TransactionMoneyView;
import com.telvozo.pos.forms.AppView;

import fr.brivevio.procaisse.dao.entities.TransactionMoneyInfo;
import fr.brivevio.procaisse.dao.impl.TransactionMoneyInfoDao;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Records the movements of the Glory cash machine, each with the user signed in to the till.
 */
public class TransactionMoneyService {

    /**
     * Created by the first getInstance call and shared from then on.
     */
    private static TransactionMoneyService instance;

    private final TransactionMoneyInfoDao dao = new TransactionMoneyInfoDao();
    private AppView app;

    /**
     * Synchronized on the class, so two first calls cannot create two instances. Every call
     * replaces the stored AppView, so a save records the user of whichever caller came last.
     */
    public static synchronized TransactionMoneyService getInstance(AppView app) {
        if (instance == null) {
            instance = new TransactionMoneyService();
        }
        instance.app = app;
        return instance;
    }

    private synchronized void save(String name, double amount, String description) {
        // The time is taken when saving. app must not be null at this point, or getUserName
        // throws.
        dao.save(new TransactionMoneyInfo(name, amount, description, new Date(), app.getUserName()));
    }

    /**
     * Reset, reboot and unlock movements always record an amount of 0.
     */
    public void saveResetGloryTransaction(String description) {
        save("Reset", 0, description);
    }

    public void saveRebootGloryTransaction(String description) {
        save("Reboot", 0, description);
    }

    /**
     * Here the caller names the kind, while every other save method fixes its own.
     */
    public void saveTakingCSTGloryTransaction(double amount, String description, String name) {
        save(name, amount, description);
    }

    public void saveUnlockGloryTransaction(String description) {
        save("Déverrouillage", 0, description);
    }

    public void saveReplenishGloryTransaction(double amount, String description) {
        save("Entrée", amount, description);
    }

    public void saveCollectSurPlusGloryTransaction(double amount, String description) {
        save("Collect surplus", amount, description);
    }

    public void saveCollectGloryTransaction(double amount, String description) {
        save("Collecte", amount, description);
    }

    public void saveExtractGloryTransaction(double amount, String description) {
        save("Sortie", amount, description);
    }

    public void saveCancelGloryTransaction(double amount, String description) {
        save("Annulation dépôt", amount, description);
    }

    /**
     * Queries again on each call and returns a new list, so saves made afterwards do not appear in
     * a list already returned.
     */
    public synchronized ObservableList<TransactionMoneyView> getOListTransactionGloryBetween(Date start, Date end) {
        ObservableList<TransactionMoneyView> rows = FXCollections.observableArrayList();
        dao.findBetween(start, end).forEach(transaction -> rows.add(new TransactionMoneyView(transaction)));
        return rows;
    }
}
