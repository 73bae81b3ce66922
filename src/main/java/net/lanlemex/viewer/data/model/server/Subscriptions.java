/*
 * Gson-mapped list of the subscriptions the server offers, each with a store identifier, a title
 * and a length in months.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The subscriptions offered by the server.
 */
public class Subscriptions implements Serializable {

    /**
     * The JSON key is the singular "Subscription" although it holds an array; the list stays null
     * if the key is absent.
     */
    @SerializedName("Subscription")
    private List<Subscription> subscriptions;

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public static class Subscription implements Serializable {

        @SerializedName("identifier")
        private String identifier;

        @SerializedName("title")
        private String title;

        /**
         * This is zero when the JSON has no months value, because Gson leaves an int field at its
         * default.
         */
        @SerializedName("months")
        private int months;

        public String getIdentifier() {
            return identifier;
        }

        public String getTitle() {
            return title;
        }

        public int getMonths() {
            return months;
        }
    }
}
