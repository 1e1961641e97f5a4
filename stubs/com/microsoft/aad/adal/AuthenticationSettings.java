// Stand-in for ADAL's AuthenticationSettings (a sign-in service, not served here). There is no
// broker app here, so every sign-in goes through the page that AuthenticationContext starts.
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private boolean skipBroker;

    public void setSkipBroker(boolean skipBroker) {
        this.skipBroker = skipBroker;
    }
}
