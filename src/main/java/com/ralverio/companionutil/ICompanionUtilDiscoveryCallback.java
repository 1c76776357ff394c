package com.ralverio.companionutil;

/**
 * Use this interface to be called back when a server is found in the
 * network, server information changed or lost contact with the server.
 */
public interface ICompanionUtilDiscoveryCallback {
    /**
     * Method called when the server is discovered.
     *
     * @param serverData notified server name.
     */
    void onServerFound(CompanionUtilServerData serverData);

    /**
     * Method called when the server is lost connectivity.
     *
     * @param serverData instance of the server.
     */
    void onServerLost(CompanionUtilServerData serverData);

    /**
     * Searches for the name of the callback function.
     *
     * @return name
     */
    String getDiscoveryName();

    /**
     * Method called when receive a new server information.
     *
     * @param serverData instance of the server.
     */
    void onServerChanged(CompanionUtilServerData serverData);
}
