package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level Gson target for the server's journal-list response. It carries the journals under the
 * JSON key "map", plus series, subscriptions, config parameters and an error text. The accessors
 * only pass references, with no further logic.
 */
public class ServerDataJournal {

    /**
     * Gson builds the object through the implicit no-argument constructor, so this 1 stays when
     * the response leaves out hasPaid.
     */
    @SerializedName("hasPaid")
    int hasPaid = 1;

    /**
     * List of journals
     */
    @SerializedName("map")
    List<Journal> journals;

    /**
     * List of parameters received from the server
     */
    private List<ServerConfig> parameters;
    /**
     * List of Series received from server
     */
    @SerializedName("Series")
    private List<Series> series;

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public List<ServerConfig> getParameters() {
        return parameters;
    }

    public int getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(int hasPaid) {
        this.hasPaid = hasPaid;
    }

    public List<Journal> getJournals() {
        return journals;
    }

    public void setJournals(List<Journal> journals) {
        this.journals = journals;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Information on the list of subscriptions
     */
    @SerializedName("Subscriptions")
    private Subscriptions subscriptions;

    /**
     * Read from the key "error". It stays null unless the response includes that key.
     */
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
