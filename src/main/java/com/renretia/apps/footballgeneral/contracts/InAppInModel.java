/*
 * Holds the four values of a purchase: version, purchase token, product id and package name. They
 * are kept in public fields that the constructor fills once.
 */
package com.renretia.apps.footballgeneral.contracts;

/**
 * The purchase sent to the verification server.
 */
public class InAppInModel {
    public String Version;
    public String PurchaseToken;
    public String ProductId;
    public String PackageName;

    public InAppInModel(String version, String purchaseToken, String productId, String packageName) {
        Version = version;
        PurchaseToken = purchaseToken;
        ProductId = productId;
        PackageName = packageName;
    }
}
