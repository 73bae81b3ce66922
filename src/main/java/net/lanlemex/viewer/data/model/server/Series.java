package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Series of journals received from the server
 */
public class Series {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    /**
     * Row id in the series table
     */
    private long dbId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /**
     * @return name of the series with the given id, null if the list has no such series
     */
    public static String getSeriesName(Long id, List<Series> seriesList) {
        for (Series series : seriesList) {
            if (series.getId() == id) {
                return series.getName();
            }
        }
        return null;
    }
}
