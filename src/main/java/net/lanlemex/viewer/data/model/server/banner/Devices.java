/*
 * Two device flags keyed "phone" and "pad"; each stays false when its key is absent from the JSON.
 */
package net.lanlemex.viewer.data.model.server.banner;

import java.io.Serializable;

public class Devices implements Serializable {
    private boolean phone;
    private boolean pad;

    public boolean isPhone() {
        return phone;
    }

    public boolean isPad() {
        return pad;
    }
}
