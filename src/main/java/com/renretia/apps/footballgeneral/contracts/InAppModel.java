package com.renretia.apps.footballgeneral.contracts;

/**
 * The verification server's reply: Data is an InAppOutModel as JSON, Signature its Base64 RSA
 * signature.
 */
public class InAppModel {
    public String Data;
    /**
     * Data must stay the exact text received, because the signature covers that text.
     */
    public String Signature;
}
