/*
 * Callback for a database load that reports either the journals alone or the journals paired with
 * their series.
 */
package net.lanlemex.viewer.service.listeners;

import androidx.core.util.Pair;

import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.Series;

public interface IGetDatabaseJournals {
    void onDatabaseJournalsLoaded(List<Journal> journalsFromDataBase);
    void onDatabaseJournalsAndSeriesLoaded(Pair<List<Journal>, List<Series>> databaseData);
}
