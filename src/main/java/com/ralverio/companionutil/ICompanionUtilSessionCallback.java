package com.ralverio.companionutil;

/**
 * Notification interface for a session. There is one method per received packet type, each given
 * the parsed packet object, and onClosed when the session ends. getDebugSetting is the only method
 * that returns a value to the caller instead of reporting an event.
 */
public interface ICompanionUtilSessionCallback {

    /**
     * Receive a server status packet.
     *
     * @param packet packet.
     */
    void onServerStatus(CompanionUtilPacketServerStatus packet);

    /**
     * Receive a boot result packet.
     *
     * @param packet packet.
     */
    void onBootResult(CompanionUtilPacketBootResult packet);

    /**
     * Receive a boot result2 packet.
     *
     * @param packet packet.
     */
    void onBootResult2(CompanionUtilPacketBootResult2 packet);

    /**
     * Receive a login result packet.
     *
     * @param packet packet.
     */
    void onLoginResult(CompanionUtilPacketLoginResult packet);

    /**
     * Receive a logout result packet.
     *
     * @param packet packet.
     */
    void onLogoutResult(CompanionUtilPacketLogoutResult packet);

    /**
     * Receive a standby result packet.
     *
     * @param packet packet.
     */
    void onStandbyResult(CompanionUtilPacketStandbyResult packet);

    /**
     * Called when the session is closed.
     */
    void onClosed();

    /**
     * Receive a OSK start result packet.
     *
     * @param packet packet
     */
    void onOskStartResult(CompanionUtilPacketOSKStartResult packet);

    /**
     * Receive a OSK control packet.
     *
     * @param packet packet
     */
    void onOskControl(CompanionUtilPacketOSKControl packet);

    /**
     * Receive a osk change strings packet.
     *
     * @param packet packet
     */

    void onOskChangeStrings(CompanionUtilPacketOSKChangeStrings packet);

    /**
     * Receive a comment viewer start event result packet.
     *
     * @param packet packet
     */
    void onCommentViewerStartResult(CompanionUtilPacketCommentViewerStartResult packet);

    /**
     * Receive a comment viewer event packet.
     *
     * @param packet packet
     */
    void onCommentViewerEvent(CompanionUtilPacketCommentViewerEvent packet);

    /**
     * Receive a comment viewer new comment notification packet.
     *
     * @param packet packet
     */
    void onCommentViewerNewComment(CompanionUtilPacketCommentViewerNewComment packet);

    /**
     * Receive a comment viewer new comment half notification packet.
     *
     * @param packet packet
     */
    void onCommentViewerNewCommentHalf(CompanionUtilPacketCommentViewerNewCommentHalf packet);

    /**
     * Receive a Httpd Server status packet
     *
     * @param packet packet
     */
    void onHttpdStatus(CompanionUtilPacketHttpdStatus packet);

    /**
     * Receive a Screen status packet
     *
     * @param packet packet
     */
    void onScreenStatus(CompanionUtilPacketScreenStatus packet);

    /**
     * Get debug setting.
     *
     * @return debugSetting.
     */
    CompanionUtilDebugSetting getDebugSetting();
}
