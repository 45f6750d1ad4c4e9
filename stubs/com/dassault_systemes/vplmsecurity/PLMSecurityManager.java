// Stand-in for the VPLM security layer, written from this project's calls: sign-in and the switch
// to the user agent are not rebuilt here, so the stand-in context keeps the rights it has.
package com.dassault_systemes.vplmsecurity;

import matrix.db.Context;

public class PLMSecurityManager {

    public PLMSecurityManager(Context ctx) {
    }

    public void pushUserAgentContext() {
    }

    public void popUserAgentContext() {
    }
}
