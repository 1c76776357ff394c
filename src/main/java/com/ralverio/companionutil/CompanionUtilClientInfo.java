package com.ralverio.companionutil;

/**
 * Client information.
 */
public class CompanionUtilClientInfo {
    private String clientId = null;
    private String scope = null;
    
    /**
     * Get Client ID
     * 
     * @return clientId
     */
    public final String getClientId() {
        return clientId;
    }

    /**
     * Get scope URI
     * 
     * @return scope URI
     */
    public final String getScopeUri() {
        // "psn:s2s" always comes first. A non-empty scope is appended after a comma, giving
        // "psn:s2s,abc"; a null or empty scope leaves "psn:s2s".
        StringBuilder sb = new StringBuilder();
        sb.append("psn:s2s");
        if (scope != null && !scope.isEmpty()) {
            sb.append(",");
            sb.append(scope);
        }
        return sb.toString();
    }
}
