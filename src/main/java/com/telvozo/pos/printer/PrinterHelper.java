/*
 * Builds text reports of the Glory machine's cash, with one denomination per line, its amount, and
 * labelled totals, and appends each report to the printer file. Each public method writes a header
 * into the shared ticket buffer, adds lines through line() and totals through totalLine(), then
 * ends with print(). print() writes the buffer and then empties it, so the next report starts
 * blank. Face values arrive in cents and are printed in euros.
 */
package com.telvozo.pos.printer;

import com.telvozo.format.Formats;
import com.telvozo.pos.util.LogToFile;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitType;
import com.valvidex.fcc.service.BrueBoxServiceStub.CashUnitsType;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponseType;
import com.valvidex.fcc.service.IUserInterface;

import fr.brivevio.glory.POSSimple.Collect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Prints the Glory machine's reports on the receipt printer: the file that the setting
 * procaisse.printer names (a printer device on a till, default printer.txt).
 */
public class PrinterHelper {

    /**
     * Text of the report being built; print() empties it after every write attempt, whether the
     * write succeeded or not.
     */
    private final StringBuilder ticket = new StringBuilder();

    /** @return the total printed */
    public double printGloryReport(String title, DenominationType[] denominations, String totalLabel) {
        header(title);
        // A null array prints no lines and totals 0.
        double total = denominationLines(denominations);
        totalLine(totalLabel, total);
        print();
        return total;
    }

    public void printGloryReport(String title, List<Collect> collectList, String totalLabel) {
        header(title);
        totalLine(totalLabel, collectLines(collectList));
        print();
    }

    /** The report of a change: the cash given back, then the cash that came in. */
    public void printGloryReport(String title, List<Collect> collectList, DenominationType[] entered) {
        header(title);
        // The change report totals the cash given back and the cash entered separately, with no
        // grand total.
        ticket.append("Rendu :\n");
        totalLine("Total rendu", collectLines(collectList));
        ticket.append("Entrée :\n");
        totalLine("Total entrée", denominationLines(entered));
        print();
    }

    public void printInventory(InventoryResponseType inventory) {
        header("Inventaire Glory");
        double total = 0;
        for (CashType cash : inventory.getCash()) {
            // Only cash of type 4 counts toward the fund; other cash types in the response are
            // skipped.
            if (cash.getType().intValue() == 4) {
                total += denominationLines(cash.getDenomination());
            }
        }
        totalLine("Fond de caisse", total);
        for (CashUnitsType cashUnits : inventory.getCashUnits()) {
            // Device 1 is labelled as notes; any other device id is labelled as coins.
            ticket.append(cashUnits.getDevid().intValue() == 1 ? "Cassette billets :\n" : "Cassette pièces :\n");
            double cassette = 0;
            for (CashUnitType cashUnit : cashUnits.getCashUnit()) {
                int unitno = cashUnit.getUnitno().intValue();
                // Only units numbered 4056 to 4060 and 4084 are added; other units of the cassette
                // print nothing and add nothing.
                if ((unitno >= 4056 && unitno <= 4060) || unitno == 4084) {
                    cassette += denominationLines(cashUnit.getDenomination());
                }
            }
            totalLine("Total cassette", cassette);
            // The final total is the fund plus every cassette total.
            total += cassette;
        }
        totalLine("Total", total);
        print();
    }

    private void header(String title) {
        ticket.append(title).append('\n')
                .append(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())).append('\n');
    }

    /** @return the amount of the line, fv in cents */
    private double line(double fv, int pieces) {
        // Example: fv 500 with 3 pieces prints "5.00€ x 3 = 15,00 €" and returns 15.0; the face
        // value uses a point, while the amount uses the French comma format.
        double amount = fv / 100 * pieces;
        ticket.append(IUserInterface.decimalFormat.format(fv / 100)).append("€ x ").append(pieces)
                .append(" = ").append(Formats.CURRENCY.formatValue(amount)).append('\n');
        return amount;
    }

    private double denominationLines(DenominationType[] denominations) {
        double total = 0;
        if (denominations != null) {
            for (DenominationType denomination : denominations) {
                total += line(denomination.getFv().doubleValue(), denomination.getPiece().intValue());
            }
        }
        return total;
    }

    private double collectLines(List<Collect> collectList) {
        double total = 0;
        for (Collect collect : collectList) {
            // Collect face values are text in cents and are parsed here; unlike denominationLines,
            // this method needs a non-null list.
            total += line(Double.parseDouble(collect.getFv()), collect.getPiece());
        }
        return total;
    }

    private void totalLine(String label, double total) {
        ticket.append(label).append(" : ").append(Formats.CURRENCY.formatValue(total)).append('\n');
    }

    private void print() {
        ticket.append('\n');
        // The file is opened in append mode, so earlier reports stay; a write failure is only
        // logged.
        try (OutputStream printer = new FileOutputStream(System.getProperty("procaisse.printer", "printer.txt"), true)) {
            printer.write(ticket.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogToFile.log("severe", e.getMessage(), e);
        }
        ticket.setLength(0);
    }
}
