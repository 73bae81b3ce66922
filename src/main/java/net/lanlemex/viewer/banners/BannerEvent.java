/*
 * Mutable record of one banner interaction: which banner, what kind of event, which device, which
 * element and when, plus free-form element data and an event URL. Every value is kept as a string.
 * BannerEventsSender either sends these objects or stores them.
 */
package net.lanlemex.viewer.banners;

public class BannerEvent {

    /**
     * Key text for element data; nothing in this class reads it.
     */
    public static final String ELEMENT_DATA_URL = "url";

    private String bannerId;
    /**
     * Kept as free text. The nested BannerEventType names SHOW, CLICK and HIDE, but this field
     * does not limit the value to those names.
     */
    private String eventType;
    private String deviceId;
    private String elementType;
    private String elementGuid;
    /**
     * Kept as text; this class enforces no time format.
     */
    private String eventTime;
    private String elementData;

    private String eventUrl;

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl( String eventUrl ) {
        this.eventUrl = eventUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId( String bannerId ) {
        this.bannerId = bannerId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType( String eventType ) {
        this.eventType = eventType;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType( String elementType ) {
        this.elementType = elementType;
    }

    public String getElementGuid() {
        return elementGuid;
    }

    public void setElementGuid( String elementGuid ) {
        this.elementGuid = elementGuid;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime( String eventTime ) {
        this.eventTime = eventTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId( String deviceId ) {
        this.deviceId = deviceId;
    }

    public String getElementData() {
        return elementData;
    }

    public void setElementData( String elementData ) {
        this.elementData = elementData;
    }

    /**
     * The three kinds of banner event. This class does not convert between them and the eventType
     * string.
     */
    public enum BannerEventType {
        SHOW, CLICK, HIDE
    }
}
