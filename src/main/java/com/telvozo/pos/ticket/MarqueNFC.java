package com.telvozo.pos.ticket;

/**
 * The till's NF mark: held by the error reports and passed on as it is.
 */
public class MarqueNFC {
}
