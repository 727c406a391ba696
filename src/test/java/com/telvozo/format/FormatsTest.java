package com.telvozo.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telvozo.basic.BasicException;

import org.junit.jupiter.api.Test;

class FormatsTest {

    @Test
    void currencyReadsBackTheScreenTexts() throws Exception {
        assertEquals(1234.5, Formats.CURRENCY.parseValue(Formats.CURRENCY.formatValue(1234.5)));
        assertEquals(12.5, Formats.CURRENCY.parseValue("12.50€"));
        assertEquals(0.0, Formats.CURRENCY.parseValue("0.0 €"));
        assertEquals(0.0, Formats.CURRENCY.parseValue("", 0));
        assertThrows(BasicException.class, () -> Formats.CURRENCY.parseValue("douze euros"));
    }
}
