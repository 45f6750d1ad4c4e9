/*
 * Holds a vault pattern string fixed at construction. The value is logged at info level on
 * construction and again on every call to its getter.
 */
package com.calnera.datamigration.mt;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MTParameters {
    private final String _vaultPattern;
    private final XLogger _log = XLoggerFactory.getXLogger(getClass());

    public String getVaultPattern() {
        _log.info("MTParameters getVaultPattern {} ", this._vaultPattern);
        return _vaultPattern;
    }
    public MTParameters(String vaultPattern) {
        this._vaultPattern = vaultPattern;
        _log.info("MTParameters constructor: vaultPattern= {} ", this._vaultPattern);
    }
}
