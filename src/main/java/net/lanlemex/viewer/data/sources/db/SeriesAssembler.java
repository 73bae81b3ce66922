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

        cv.put("series_id", series.getId());
        cv.put("series_name", series.getName());

        return cv;
    }

    List<Series> assembleModels(Cursor seriesCursor) {
        List<Series> series = new ArrayList<>();
        if(seriesCursor.moveToFirst()) {
            do {
                series.add(assembleModel(seriesCursor));
            } while(seriesCursor.moveToNext());
        }
        return series;
    }

    private Series assembleModel(Cursor seriesCursor) {
        Series series = new Series();

        series.setId(seriesCursor.getLong(seriesCursor.getColumnIndex("series_id")));
        series.setName(seriesCursor.getString(seriesCursor.getColumnIndex("series_name")));

        return series;
    }
}
