package com.valvidex.fcc.service;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;

/**
 * The screen that the Glory machine's events reach (see EventHandleClass).
 */
public interface IUserInterface {

    /** Amounts with two decimals and a point: followed by "€", the screen's denomination labels. */
    DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    void setGuidance(String msg, int status);

    void setDeposit(String amount);

    void setStatus(int devid, String msg);

    String getStatusString(int statusCode);

    void showRecoveryScreen(String errCode, String url);

    void setWarningLabel(int proc, String devid, String fv);

    void startRepFC();

    boolean getRepFCState();

    void setEventInventory(Element node);

    void setReplenishCounting(List<Element> denomination);

    void setInventoryCassette(int devId, List<Element> denomination);

    void setLocked(int deviceID);
}
