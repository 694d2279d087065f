/*
 * Stand-in for the store's in-app billing (the purchase of the full version). There is no store
 * here: every purchase answers unpaid. Only a test may set it paid, through setPaid; nothing in
 * the app calls that.
 */
package com.android.vending.billing;

public final class InAppBilling {

    private static volatile boolean sPaid;

    private InAppBilling() {
    }

    /** Whether the full version has been bought on this device. */
    public static boolean isPaid() {
        return sPaid;
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }
}
