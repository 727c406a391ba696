package com.telvozo.components.interfaces;

import javafx.scene.control.Label;

/**
 * The labels of one denomination's row on a cash screen: its value, pieces, status and amount.
 */
public class DenominationRow {

    private final Label label;
    private final Label qtt;
    private final Label status;
    private final Label mt;

    /**
     * Keeps the given labels themselves, so text set through a getter changes the row on screen.
     */
    public DenominationRow(Label label, Label qtt, Label status, Label mt) {
        this.label = label;
        this.qtt = qtt;
        this.status = status;
        this.mt = mt;
    }

    public Label getLabel() {
        return label;
    }

    public Label getQtt() {
        return qtt;
    }

    public Label getStatus() {
        return status;
    }

    public Label getMt() {
        return mt;
    }
}
