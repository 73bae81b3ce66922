/*
 * Supplies the guid string, keyed "guid" in JSON, that banner subclasses share.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;

public class BannerBase implements Serializable {
    private String guid;

    public String getGuid() {
        return guid;
    }
}
