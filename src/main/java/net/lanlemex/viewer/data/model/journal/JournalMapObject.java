/*
 * Serializable bean for one marker on a journal map: a name, coordinates, an address, contact
 * details and an image, each held as a plain String with a getter and a setter. No field is
 * parsed, checked or defaulted here, so every value stays null until it is set.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * Marker of a {@link JournalMap}
 */
public class JournalMapObject implements Serializable {

    /**
     * A fixed version id keeps serialized markers readable as long as the field layout stays
     * compatible; change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The coordinates are kept as text, not numbers, so any parsing and handling of null or
     * malformed values happens wherever the coordinate is used.
     */
    private String latitude;
    private String longitude;
    private String country;
    private String state;
    private String city;
    private String street;
    /**
     * This is a second street line, held apart from street.
     */
    private String street2;
    private String phone;
    private String url;
    private String email;
    /**
     * The image reference is a string; nothing here fixes whether it is a file path or a URL.
     */
    private String image;

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude( String latitude ) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude( String longitude ) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState( String state ) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity( String city ) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet( String street ) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2( String street2 ) {
        this.street2 = street2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone( String phone ) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage( String image ) {
        this.image = image;
    }
}
