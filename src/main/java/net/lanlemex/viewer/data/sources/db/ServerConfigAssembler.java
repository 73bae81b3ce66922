/*
 * Flattens a list of server config entries into one row, naming each column by a prefix plus the
 * entry's lowercased name. It reads that row back by column position, in the order of
 * ServerConfig.allFeatures.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.ServerConfig;

class ServerConfigAssembler {

    ContentValues assembleModel(List<ServerConfig> serverConfigs) {
        ContentValues cv = new ContentValues();

        for (ServerConfig entry : serverConfigs) {
            if (null != entry.getName()) {
                // For example, a name "Foo" is stored under SERVER_CONFIG_PREFIX + "foo". Names
                // that match once lowercased land in the same key, and the later entry replaces
                // the earlier one.
                cv.put(LanlemexDB.SERVER_CONFIG_PREFIX + entry.getName().toString().toLowerCase(),
                        entry.getValue());
            }
        }
        return cv;
    }

    List<ServerConfig> assembleModel(Cursor serverConfigCursor) {

        List<ServerConfig> serverConfigList = null;
        // Only the first row is read; a cursor with no rows makes the method return null.
        if (serverConfigCursor.moveToFirst()) {
            serverConfigList = new ArrayList<>();
            int column = 0;
            // Pairs the i-th feature name with column i + 1, so the table's column order must
            // match allFeatures for the first SERVER_CONFIG_PARAMS_COUNT names.
            for (int i = 0; i < LanlemexDB.SERVER_CONFIG_PARAMS_COUNT; ++i) {
                ServerConfig entry = new ServerConfig();
                entry.setName(ServerConfig.allFeatures.get(i));
                // column 0 is the row id, config values start at column 1
                entry.setValue(serverConfigCursor.getString(++column));
                serverConfigList.add(entry);
            }
        }

        return serverConfigList;

    }
}
