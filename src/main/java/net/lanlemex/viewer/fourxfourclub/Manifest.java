/*
 * Declares the permission name string used for cloud-to-device messages in this app's package.
 */
package net.lanlemex.viewer.fourxfourclub;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "net.lanlemex.viewer.fourxfourclub.permission.C2D_MESSAGE";
    }
}
