/*
 * Defines one progress scale shared by downloading and unpacking, ending at DONE = 200. Unpacking
 * starts at 150, or at 75 in two-pages-per-screen mode, where page resizing then spans 80 points
 * starting at 120.
 */
package net.lanlemex.viewer.service;

import net.lanlemex.viewer.MagazineApplication;

public class ProgressHelper {
    public static final int DONE = 200;

    private static final int UNPACK_LENGTH = 49;
    private static final int START_UNPACK = 150;

    private static final int UNPACK_LENGTH_2PPS_MODE = 45;
    private static final int START_UNPACK_2PPS_MODE = 75;

    public static final int START_CREATE_THUMBNAILS_AND_RESIZING_LENGTH_2PPS_MODE = 80;
    public static final int START_CREATE_THUMBNAILS_AND_RESIZING_2PPS_MODE = 120;


    /**
     * Reads the mode from the application on every call, so the result follows the current
     * setting.
     */
    public static int getStartUnpack(){
        return MagazineApplication.getInstance().isTwoPagesPerScreenSupported() ? START_UNPACK_2PPS_MODE : START_UNPACK;
    }

    public static int getUnpackLength(){
        return MagazineApplication.getInstance().isTwoPagesPerScreenSupported() ? UNPACK_LENGTH_2PPS_MODE : UNPACK_LENGTH;
    }
}
