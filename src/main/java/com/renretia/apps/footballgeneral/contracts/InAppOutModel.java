package com.renretia.apps.footballgeneral.contracts;

/**
 * Times of a verified purchase in epoch milliseconds, as text.
 */
public class InAppOutModel {
    /**
     * Epoch milliseconds exceed the int range (about 1.7e12 against 2.1e9), so these must be
     * parsed as long.
     */
    public String Issued;
    public String Expires;
}
