/*
 * Holds one shared list of settings sent by the server and turns it into typed answers: feature
 * flags, a greeting text, codes for the new-issue band's position and text, and two layout
 * choices. init hands the list in, and each getter then scans it in order and returns the first
 * entry whose name matches. Before init, or when no entry matches, each getter returns a fixed
 * default of its own. Numeric values are parsed from the stored strings again on every call.
 */
package net.lanlemex.viewer;

import java.util.List;

import net.lanlemex.viewer.data.model.server.ServerConfig;

public class ServerConfiguration {

    /**
     * Created on the first call to getInstance and reused by every later call.
     */
    private static ServerConfiguration instance;

    /**
     * Codes returned by getNewIssueBandPosition; the left corner is also the fallback when no
     * entry exists.
     */
    public static final int NEW_ISSUE_BAND_POSITION_LEFT_CORNER = 0;
    public static final int NEW_ISSUE_BAND_POSITION_RIGHT_CORNER = 1;

    /**
     * Codes returned by getNewIssueBandText; NEW is also the fallback when no entry exists.
     */
    public static final int NEW_ISSUE_BAND_TEXT_NEW = 0;
    public static final int NEW_ISSUE_BAND_TEXT_FRESH = 1;

    /**
     * Null until init runs; each getter checks for null and returns its default instead of
     * scanning.
     */
    private List<ServerConfig> serverConfigList;

    public static ServerConfiguration getInstance() {
        if( instance == null ){
            instance = new ServerConfiguration();
        }
        return instance;
    }

    private ServerConfiguration() {

    }

    /**
     * Keeps the reference as given. A later call replaces the whole list, and passing null brings
     * back every default.
     */
    public void init( List<ServerConfig> serverConfigs ){
        this.serverConfigList = serverConfigs;
    }

    /**
     * Returns true unless configName is listed in ServerConfig.booleanFeatures and a matching
     * entry exists. In that case Boolean.valueOf decides: "true" or "TRUE" allows the feature,
     * while "yes", "1" or a null value turns it off.
     */
    public boolean shouldAllowFeature( ServerConfig.ServerConfigName configName ){

        if( serverConfigList == null || !ServerConfig.booleanFeatures.contains( configName ) ){
            // by default, allow
            return true;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == configName ){
                return Boolean.valueOf( config.getValue() );
            }
        }
        // by default, allow
        return true;
    }

    /**
     * Returns the value of the first MESSAGE entry, or null when there is no list or no such
     * entry.
     */
    public String getHelloText(){

        if( serverConfigList == null ){
            return null;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == ServerConfig.ServerConfigName.MESSAGE ){
                return config.getValue();
            }
        }
        return null;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a value that is not a number. No range
     * check is made, so "1" gives the right corner and "5" is returned unchanged.
     */
    public int getNewIssueBandPosition(){

        if( serverConfigList == null ){
            return NEW_ISSUE_BAND_POSITION_LEFT_CORNER;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == ServerConfig.ServerConfigName.NEW_ISSUE_BAND_POSITION ){
                return Integer.valueOf( config.getValue() );
            }
        }
        return NEW_ISSUE_BAND_POSITION_LEFT_CORNER;
    }

    /**
     * Works like getNewIssueBandPosition but reads NEW_ISSUE_BAND_TEXT. A value of "1" gives
     * NEW_ISSUE_BAND_TEXT_FRESH.
     */
    public int getNewIssueBandText(){

        if( serverConfigList == null ){
            return NEW_ISSUE_BAND_TEXT_NEW;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == ServerConfig.ServerConfigName.NEW_ISSUE_BAND_TEXT ){
                return Integer.valueOf( config.getValue() );
            }
        }
        return NEW_ISSUE_BAND_TEXT_NEW;
    }

    /**
     * True only when the first MAGAZINE_DESIGN_LANDSCAPE entry parses to 1; "0" or "2" give false.
     */
    public boolean useGridViewForLandscape(){

        if( serverConfigList == null ){
            return false;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == ServerConfig.ServerConfigName.MAGAZINE_DESIGN_LANDSCAPE ){
                return Integer.valueOf( config.getValue() ) == 1;
            }
        }
        return false;
    }

    /**
     * The default here is true, unlike useGridViewForLandscape. The first MAGAZINE_PREVIEW_TYPE
     * entry gives true only when its value parses to 1.
     */
    public boolean showNewLabel(){
        if( serverConfigList == null ){
            return true;
        }
        for( ServerConfig config : serverConfigList ){
            if( config.getName() == ServerConfig.ServerConfigName.MAGAZINE_PREVIEW_TYPE ){
                return Integer.valueOf( config.getValue() ) == 1;
            }
        }
        return true;
    }


}
