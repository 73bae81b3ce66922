package net.lanlemex.viewer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The build flavour of the app. The 4x4 Club kiosk is a multi-issue build without regions.
 */
public class BuildConfiguration {

    public enum AppType { Magazines, Single, Viewer }

    public enum TwoPagesPerScreen { NONE, FIRST_SEPARATELY, FIRST_WITH_SECOND }

    public static AppType appType = AppType.Magazines;

    public static boolean isRegionsSupported = false;

    /** Region title to channel id, in the order they are offered. */
    public static Map<String, Integer> regionsMap = new LinkedHashMap<>();

    public static TwoPagesPerScreen twoPagesPerScreen = TwoPagesPerScreen.FIRST_SEPARATELY;
}
