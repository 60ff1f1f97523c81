// Stand-in for the in-app billing service (the paid / no-ads purchase). No store is contacted:
// it answers unpaid, and only a test's own call may change that.
package com.billing.standin;

public final class Billing {

    private static boolean paid;

    private Billing() {}

    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
