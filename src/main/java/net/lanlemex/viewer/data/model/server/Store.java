package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Store in which the journal is sold; "google" holds the Google Play SKU
 */
public class Store implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;

    @SerializedName("name")
    private String name;

    @SerializedName("identifier")
    private String identifier;

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public Store clone() throws CloneNotSupportedException {
        return (Store) super.clone();
    }
}
