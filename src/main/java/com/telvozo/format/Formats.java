package com.telvozo.format;

import com.telvozo.basic.BasicException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The formats in which the screens show and read back amounts and dates.
 */
public abstract class Formats {

    /** Amounts: "12,50 €"; reads back "12,50 €", "12.50€", "0.0 €" and "0". */
    public static final Formats CURRENCY = new Formats() {
        @Override
        protected Format getFormat() {
            // A new instance per call; French symbols give the comma, so 12.5 formats as "12,50
            // €".
            return new DecimalFormat("0.00 €", DecimalFormatSymbols.getInstance(Locale.FRANCE));
        }

        @Override
        protected Object parse(String value) throws ParseException {
            try {
                // Drops the euro sign and all whitespace and turns the comma into a point: "12,50
                // €" reads as 12.5.
                return Double.valueOf(value.replace("€", "").replace(',', '.').replaceAll("\\s", ""));
            } catch (NumberFormatException e) {
                // Offset 0: the whole text is reported as unreadable.
                throw new ParseException(value, 0);
            }
        }
    };

    /** Dates: "10/12/2026". */
    public static final Formats DATE = new Formats() {
        @Override
        protected Format getFormat() {
            return new SimpleDateFormat("dd/MM/yyyy");
        }
    };

    /** @return a new format: the java.text formats are not thread-safe */
    protected abstract Format getFormat();

    protected Object parse(String value) throws ParseException {
        return getFormat().parseObject(value);
    }

    public String formatValue(Object value) {
        // Null shows as empty text.
        return value == null ? "" : getFormat().format(value);
    }

    public Object parseValue(String value) throws BasicException {
        try {
            return parse(value);
        } catch (ParseException e) {
            throw new BasicException("Valeur non lisible : " + value, e);
        }
    }

    /**
     * @return the value read from the text, or defaultValue when the text is empty
     */
    public Object parseValue(String value, double defaultValue) throws BasicException {
        // Null or empty text gives defaultValue, boxed as a Double; any other text can still fail.
        return value == null || value.isEmpty() ? defaultValue : parseValue(value);
    }
}
