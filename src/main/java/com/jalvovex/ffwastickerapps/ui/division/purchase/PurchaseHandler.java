/*
 * An empty class in the purchase package, holding no state or behavior.
 */
package com.jalvovex.ffwastickerapps.ui.division.purchase;

public class PurchaseHandler {
}
