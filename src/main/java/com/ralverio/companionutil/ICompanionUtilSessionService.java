/*
 * Session service contract: register or unregister event callbacks, send typed requests with an
 * option object, and read server data.
 */
package com.ralverio.companionutil;

interface ICompanionUtilSessionService {

    void registerCallback(ICompanionUtilSessionServiceCallback callback);

    void unregisterCallback(ICompanionUtilSessionServiceCallback callback);

    String[] request(int type, Object option);

    CompanionUtilServerData getServerData();

}
