/*
 * Converts banner events between BannerEvent objects and rows of the banner events table.
 * assembleModel(BannerEvent) builds the ContentValues an insert writes, and assembleModels turns a
 * query Cursor back into a list. Both directions use the same eight column names from LanlemexDB,
 * so a column added on one side must be added on the other.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.banners.BannerEvent;

@SuppressWarnings("WeakerAccess")
class BannerEventsAssembler {

  ContentValues assembleModel(BannerEvent model) {
    ContentValues values = new ContentValues();
    values.put(LanlemexDB.BANNER_EVENT_URL, model.getEventUrl());
    values.put(LanlemexDB.BANNER_BANNER_ID, model.getBannerId());
    values.put(LanlemexDB.BANNER_EVENT_TYPE, model.getEventType());
    values.put(LanlemexDB.BANNER_ELEMENT_TYPE, model.getElementType());
    values.put(LanlemexDB.BANNER_ELEMENT_GUID, model.getElementGuid());
    values.put(LanlemexDB.BANNER_EVENT_TIME, model.getEventTime());
    values.put(LanlemexDB.BANNER_DEVICE_ID, model.getDeviceId());
    values.put(LanlemexDB.BANNER_ELEMENT_DATA, model.getElementData());
    return values;
  }

  /**
   * Returns an empty list when the cursor has no rows; otherwise it reads every row in cursor
   * order, starting from the first whatever the cursor's current position. The cursor is not
   * closed here, so the caller must close it.
   */
  List<BannerEvent> assembleModels(Cursor cursor) {
    List<BannerEvent> models = new ArrayList<>();
    if (cursor.moveToFirst()) {
      do {
        models.add(assembleModel(cursor));
      } while (cursor.moveToNext());
    }
    return models;
  }

  private BannerEvent assembleModel(Cursor cursor) {
    BannerEvent model = new BannerEvent();
    model.setEventUrl(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_EVENT_URL)));
    model.setBannerId(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_BANNER_ID)));
    model.setEventType(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_EVENT_TYPE)));
    model.setElementType(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_ELEMENT_TYPE)));
    model.setElementGuid(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_ELEMENT_GUID)));
    model.setEventTime(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_EVENT_TIME)));
    model.setDeviceId(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_DEVICE_ID)));
    model.setElementData(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_ELEMENT_DATA)));
    return model;
  }
}
