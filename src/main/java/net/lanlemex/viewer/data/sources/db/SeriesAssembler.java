/*
 * Converts a Series to and from a database row made of just two columns, its id and its name.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Series;

/**
Class Series assembler/disassembler from Cursor
 */
class SeriesAssembler {

    ContentValues assembleModel(Series series) {
        ContentValues cv = new ContentValues();

        cv.put(LanlemexDB.SERIES_ID, series.getId());
        cv.put(LanlemexDB.SERIES_NAME, series.getName());

        return cv;
    }

    List<Series> assembleModels(Cursor seriesCursor) {
        List<Series> series = new ArrayList<>();
        // An empty cursor gives an empty list. Because moveToFirst rewinds, the cursor's earlier
        // position does not matter.
        if(seriesCursor.moveToFirst()) {
            do {
                series.add(assembleModel(seriesCursor));
            } while(seriesCursor.moveToNext());
        }
        return series;
    }

    private Series assembleModel(Cursor seriesCursor) {
        Series series = new Series();

        series.setId(seriesCursor.getLong(seriesCursor.getColumnIndex(LanlemexDB.SERIES_ID)));
        series.setName(seriesCursor.getString(seriesCursor.getColumnIndex(LanlemexDB.SERIES_NAME)));

        return series;
    }
}
