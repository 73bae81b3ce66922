package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.ServerConfig;

class ServerConfigAssembler {

    ContentValues assembleModel(List<ServerConfig> series) {
        ContentValues cv = new ContentValues();

        for (ServerConfig entry : series) {
            if (null != entry.getName()) {
                cv.put("server_config_" + entry.getName().toString().toLowerCase(),
                        entry.getValue());
            }
        }
        return cv;
    }

    List<ServerConfig> assembleModel(Cursor serverConfigCursor) {

        List<ServerConfig> serverConfigList = null;
        if (serverConfigCursor.moveToFirst()) {
            serverConfigList = new ArrayList<>();
            int k = 0;
            for (int i = 0; i < 18; ++i) {
                ServerConfig entry = new ServerConfig();
                entry.setName(ServerConfig.allFeatures.get(i));
                // column 0 is the row id, config values start at column 1
                entry.setValue(serverConfigCursor.getString(++k));
                serverConfigList.add(entry);
            }
        }

        return serverConfigList;

    }
}
