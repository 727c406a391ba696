/*
 * Wraps one stored cash machine movement as a row of the movements table and turns each field into
 * display text on every call. The date and amount go through the shared formats, and the time goes
 * through a fixed hours, minutes and seconds pattern.
 */
package com.telvozo.controlFX;

import com.telvozo.format.Formats;

import fr.brivevio.procaisse.dao.entities.TransactionMoneyInfo;

import java.text.SimpleDateFormat;

/**
 * A row of the movements table.
 */
public class TransactionMoneyView {

    private final TransactionMoneyInfo transaction;

    public TransactionMoneyView(TransactionMoneyInfo transaction) {
        this.transaction = transaction;
    }

    public Integer getId() {
        return transaction.getId();
    }

    public String getName() {
        return transaction.getName();
    }

    public String getDate() {
        return Formats.DATE.formatValue(transaction.getDate());
    }

    /**
     * Uses a new SimpleDateFormat on each call, in the default time zone, with a 24-hour clock: a
     * movement at 2:05:09 pm shows as 14:05:09. A null date throws here.
     */
    public String getHour() {
        return new SimpleDateFormat("HH:mm:ss").format(transaction.getDate());
    }

    public String getDescription() {
        return transaction.getDescription();
    }

    public String getUser() {
        return transaction.getUser();
    }

    public String getAmount() {
        return Formats.CURRENCY.formatValue(transaction.getAmount());
    }
}
