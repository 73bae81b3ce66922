/*
 * Maps a BannerInfo to and from a row of the banners table, storing its id, banner URL and events
 * URL as text.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanlemex.viewer.data.model.server.BannerInfo;

@SuppressWarnings("WeakerAccess")
class BannerInfoAssembler {

  ContentValues assembleModel(BannerInfo model) {
    ContentValues values = new ContentValues();
    values.put(LanlemexDB.BANNER_ID, model.getBannerId());
    values.put(LanlemexDB.BANNER_URL, model.getBannerUrl());
    values.put(LanlemexDB.BANNER_EVENTS_URL, model.getEventsUrl());
    return values;
  }

  /**
   * Reads only the first row the cursor returns and ignores any others; an empty cursor gives
   * null, so callers must check for it.
   */
  BannerInfo assembleModel(Cursor cursor) {
    if (cursor.moveToFirst()) {
      BannerInfo model = new BannerInfo();
      model.setBannerId(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_ID)));
      model.setBannerUrl(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_URL)));
      model.setEventsUrl(cursor.getString(cursor.getColumnIndex(LanlemexDB.BANNER_EVENTS_URL)));
      return model;
    } else {
      return null;
    }
  }
}
