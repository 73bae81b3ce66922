/*
 * Wraps one journal's array of Store entries, read from the JSON key "Store", and can copy it
 * deeply.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stores implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;

    @SerializedName("Store")
    Store[] mass;

    public Store[] getMass() {
        return mass;
    }

    public void setMass(Store[] mass) {
        this.mass = mass;
    }

    @Override
    public Stores clone() {
        try {

            // Builds a new container and clones each Store, so the copy shares neither the array
            // nor its elements. A null array stays null in the copy.
            Stores stores = new Stores();
            if (mass != null) {
                Store[] copyMass = new Store[mass.length];
                for (int counter = 0; counter < mass.length; counter++) {
                    copyMass[counter] = mass[counter].clone();
                }
                stores.setMass(copyMass);
            }
            return stores;
        } catch (CloneNotSupportedException e) {
            // Store.clone declares the checked exception, and this rethrows it unchecked.
            throw new RuntimeException("Clone error", e);
        }
    }
}
