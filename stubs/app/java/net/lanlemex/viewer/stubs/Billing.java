// Stand-in for the app store's billing service, which is not rebuilt here: every purchase answers
// "not paid", unless a test itself has set the item paid.
package net.lanlemex.viewer.stubs;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Billing {

    private static final Set<String> paidItems = new HashSet<>();

    /** Asks to buy the item; answers whether it is paid. */
    public static boolean purchase(Activity activity, String sku) {
        return paidItems.contains(sku);
    }

    /** For a test's own call only: the store then answers that the item is paid. */
    public static void setPaid(String sku) {
        paidItems.add(sku);
    }
}
