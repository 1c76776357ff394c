/*
 * Deployment target in CoreConfig: production, preview or development.
 */
package com.ralverio.gtsport.core;

public enum EnvironmentType {
    PRODUCTION,
    PREVIEW,
    DEVELOPMENT
}
