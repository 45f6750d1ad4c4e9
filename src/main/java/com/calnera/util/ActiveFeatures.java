package com.calnera.util;

/**
 * Features switched on with Java system properties of the same name.
 */
public final class ActiveFeatures {

    // When true, the data migration marker's name ends in "_ODT".
    public static boolean SRMigration_MarkerSuffix = Boolean.getBoolean("SRMigration_MarkerSuffix");

    private ActiveFeatures() {
    }
}
