package com.ralverio.companionutil;

import android.content.Context;

/**
 * This is the class for resource.
 */
public class CompanionUtilResource {

    /**
     * Log TAG.
     */
    private static final String logTag = CompanionUtilResource.class
            .getSimpleName();

    /**
     * Acquires the contents of XML from the developer.
     *
     * @param context Use of context of the application side.
     * @param typeName  Type name.
     * @param idName  ID name.
     * @return resource ID, if it is failure to acquire then return 0.
     */
    public static int getResourceId(final Context context,
            final String typeName, final String idName) {
        // Looks the name up in the application's own package at runtime. Returns 0 when it is
        // missing, and callers must handle that.
        int id = context.getResources().getIdentifier(idName,
                typeName, context.getPackageName());
        if (id == 0) {
            CompanionUtilLogUtil.error(logTag, "Error getId() " + idName + " is not found!!");
        }
        return id;
    }
}
