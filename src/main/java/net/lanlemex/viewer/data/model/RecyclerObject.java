/*
 * Models one row of a grouped list as one of three view types: a single top header, a group header
 * that carries a name, or an item that carries an object. The two static builders flatten a map of
 * journals keyed by a long into rows. Each list starts with one top header, then has a group
 * header and that entry's journals for each map entry. Group order follows the HashMap's iteration
 * order, not key order.
 */
package net.lanlemex.viewer.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;

public class RecyclerObject<T> {

    /**
     * Row type codes; the list's consumer reads them through getVewType.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_HEADER_GROUP = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    private int viewType;
    private T object;
    private String headerName;

    /**
     * Item row; headerName stays null.
     */
    public RecyclerObject(int viewType, T object) {
        this.viewType = viewType;
        this.object = object;
    }

    /**
     * Group header row; object stays null.
     */
    public RecyclerObject(int viewType, String headerName) {
        this.viewType = viewType;
        this.headerName = headerName;
    }

    /**
     * Bare row, used for the top header; object and headerName both stay null.
     */
    public RecyclerObject(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Group names come from Series.getSeriesName with the entry's key and seriesList. Example: a
     * map holding 7 to [a, b] gives four rows: the header, a group named for series 7, then a and
     * b. An empty map gives only the header row.
     */
    public static List<RecyclerObject> getRecyclerData(HashMap<Long, List<Journal>> map, List<Series> seriesList) {
        List<RecyclerObject> recyclerObjectList = new ArrayList<>();
        recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_HEADER));

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<Long, List<Journal>> pair = (Map.Entry) it.next();

            recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_HEADER_GROUP, Series.getSeriesName(pair.getKey(), seriesList)));
            for (Journal journal : pair.getValue()) {
                recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_ITEM, journal));
            }
        }
        return recyclerObjectList;
    }

    /**
     * Same layout as getRecyclerData, but each group is named by its key in decimal, so key 2015
     * becomes the group header "2015".
     */
    public static List<RecyclerObject> getRecyclerDataDate(HashMap<Long, List<Journal>> map) {
        List<RecyclerObject> recyclerObjectList = new ArrayList<>();
        recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_HEADER));

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<Long, List<Journal>> pair = (Map.Entry) it.next();

            recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_HEADER_GROUP, String.valueOf(pair.getKey())));
            for (Journal journal : pair.getValue()) {
                recyclerObjectList.add(new RecyclerObject(VIEW_TYPE_ITEM, journal));
            }
        }
        return recyclerObjectList;
    }

    /**
     * Returns the view type code given to the constructor.
     */
    public int getVewType() {
        return viewType;
    }

    public T getObject() {
        return object;
    }

    public String getHeaderName() {
        return headerName;
    }
}
