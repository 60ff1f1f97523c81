// Stand-in for the in-app billing service (the paid / no-ads purchase). No store is contacted and
// nothing can be bought here: it answers unpaid.
package com.billing.standin;

public final class Billing {

    private Billing() {}

    public static boolean isPaid() {
        return false;
    }
}
