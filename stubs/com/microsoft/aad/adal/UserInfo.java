// Stand-in for ADAL's UserInfo (a sign-in service, not served here).
package com.microsoft.aad.adal;

public class UserInfo {
    private final String name;

    UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
