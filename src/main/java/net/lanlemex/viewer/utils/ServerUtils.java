package net.lanlemex.viewer.utils;

import net.lanlemex.viewer.data.model.server.Store;
import net.lanlemex.viewer.data.model.server.Stores;

public class ServerUtils {

    /**
     * @return Returns true if stores contains GooglePlay subscriptions type, false - otherwise
     */
    public static boolean hasAndroidSubscriptions(Stores stores) {
        // Case-insensitive match on the name "google"; a null store list or store name throws
        // NullPointerException.
        for (Store currentStore : stores.getMass()) {
            if (currentStore.getName().equalsIgnoreCase("google")) {
                return true;
            }
        }
        return false;
    }
}
