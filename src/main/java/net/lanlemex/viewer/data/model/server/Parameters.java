package net.lanlemex.viewer.data.model.server;

import java.util.List;

/**
 * Container class of the received server
 */
public class Parameters {
    /**
     * List of parameters received from the server
     */
    List<ServerConfig> serverConfigList;
}
