package com.calnera.vplm.m1mapping;

public final class MappingManager {

    private MappingManager() {
    }

    /**
     * @return true when the database uses mapped names (VPLMtyp/..., VPLMatt/...):
     *         unless the system property nameMapping is false.
     */
    public static boolean nameMapping() {
        return !"false".equalsIgnoreCase(System.getProperty("nameMapping"));
    }
}
