/*
 * Converts journals between Journal objects and rows of the journal table. assembleModel(Journal)
 * flattens a journal into ContentValues for an insert or update, turning URLs into strings and
 * flags into 1 or 0. assembleModels rebuilds Journal objects from every row of a query cursor,
 * reversing those conversions. The row id is only read back and never written, since the table
 * assigns it.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.Log;

@SuppressWarnings("WeakerAccess")
class JournalAssembler {

  ContentValues assembleModel(Journal model) {
    ContentValues values = new ContentValues();
    values.put(LanlemexDB.FILENAME, model.getFilename());
    values.put(LanlemexDB.USERNAME, model.getUsername());
    // Both URLs are stored through toString, so getDownloadUrl and getPreviewUrl must be non-null
    // when this runs.
    values.put(LanlemexDB.DOWNLOAD_URL, model.getDownloadUrl().toString());
    values.put(LanlemexDB.SAVE_DIRECTORY, model.getSaveDirectory());
    values.put(LanlemexDB.ARCHIVE_NAME, model.getArchiveName());
    values.put(LanlemexDB.CAPTION, model.getCaption());
    values.put(LanlemexDB.PUBLISHED_DATE, model.getPublishedDate());
    values.put(LanlemexDB.APPROVED_DATE, model.getApprovedDate());
    values.put(LanlemexDB.SUBMITTED_DATE, model.getSubmittedDate());
    // Flags are written as 1 for true and 0 for false; the reader below treats only 1 as true.
    values.put(LanlemexDB.PUBLISHED_STATUS, model.isPublished() ? 1 : 0);
    values.put(LanlemexDB.FILE_SIZE, model.getFileSize());
    values.put(LanlemexDB.BYTES, model.getArchiveSize());
    values.put(LanlemexDB.DOWNLOADED_BYTES, model.getDownloadedBytes());
    values.put(LanlemexDB.DOWNLOAD_STATUS, model.getDownloadStatus());
    values.put(LanlemexDB.PURCHASE_STATUS, model.isPurchased() ? 1 : 0);
    values.put(LanlemexDB.PREVIEW, model.getPreviewUrl().toString());
    values.put(LanlemexDB.VERSION, model.getFormatVersion());
    values.put(LanlemexDB.POSITION, model.getPosition());
    values.put(LanlemexDB.SKU_NAME, model.getSKU_JOURNAL());
    values.put(LanlemexDB.SERIES, model.getSeries());

    return values;
  }

  /**
   * An empty cursor gives an empty list. The cursor is not closed here, so the caller must close
   * it.
   */
  List<Journal> assembleModels(Cursor cursor) {
    List<Journal> models = new ArrayList<>();
    if (cursor.moveToFirst()) {
      do {
        models.add(assembleModel(cursor));
      } while (cursor.moveToNext());
    }
    return models;
  }

  private Journal assembleModel(Cursor cursor) {
    Journal model = new Journal();
    // The cursor must include the _id column; a query that returns all columns, such as
    // getAllJournals, does.
    model.setId(cursor.getLong(cursor.getColumnIndex(LanlemexDB._ID)));
    model.setUsername(cursor.getString(cursor.getColumnIndex(LanlemexDB.USERNAME)));
    model.setFilename(cursor.getString(cursor.getColumnIndex(LanlemexDB.FILENAME)));
    // If a stored URL string does not parse, the error is logged and the download URL is left
    // unset, so the row still loads. The preview URL below is handled the same way.
    try {
      model.setDownloadUrl(new URL(cursor.getString(cursor.getColumnIndex(LanlemexDB.DOWNLOAD_URL))));
    } catch (MalformedURLException e) {
      Log.e(e);
    }
    model.setSaveDirectory(cursor.getString(cursor.getColumnIndex(LanlemexDB.SAVE_DIRECTORY)));
    model.setArchiveName(cursor.getString(cursor.getColumnIndex(LanlemexDB.ARCHIVE_NAME)));
    model.setCaption(cursor.getString(cursor.getColumnIndex(LanlemexDB.CAPTION)));
    model.setPublishedDate(cursor.getString(cursor.getColumnIndex(LanlemexDB.PUBLISHED_DATE)));
    model.setApprovedDate(cursor.getString(cursor.getColumnIndex(LanlemexDB.APPROVED_DATE)));
    model.setSubmittedDate(cursor.getString(cursor.getColumnIndex(LanlemexDB.SUBMITTED_DATE)));
    // A stored 1 reads as published; 0 or any other number reads as unpublished.
    model.setPublished(cursor.getShort(cursor.getColumnIndex(LanlemexDB.PUBLISHED_STATUS)) == 1);
    model.setFileSize(cursor.getString(cursor.getColumnIndex(LanlemexDB.FILE_SIZE)));
    model.setBytes(cursor.getLong(cursor.getColumnIndex(LanlemexDB.BYTES)));
    model.setDownloadProgress(cursor.getInt(cursor.getColumnIndex(LanlemexDB.DOWNLOADED_BYTES)));
    model.setDownloadStatus(cursor.getShort(cursor.getColumnIndex(LanlemexDB.DOWNLOAD_STATUS)));
    try {
      model.setPreviewUrl(new URL(cursor.getString(cursor.getColumnIndex(LanlemexDB.PREVIEW))));
    } catch (MalformedURLException e) {
      Log.e(e);
    }
    model.setPurchased(cursor.getShort(cursor.getColumnIndex(LanlemexDB.PURCHASE_STATUS)) == 1);
    model.setFormatVersion(cursor.getString(cursor.getColumnIndex(LanlemexDB.VERSION)));
    model.setPosition(cursor.getInt(cursor.getColumnIndex(LanlemexDB.POSITION)));
    model.setSKU_JOURNAL(cursor.getString(cursor.getColumnIndex(LanlemexDB.SKU_NAME)));
    model.setSeries(cursor.getInt(cursor.getColumnIndex(LanlemexDB.SERIES)));
    return model;
  }
}
