// Stand-in for Firebase Auth's AdditionalUserInfo (a sign-in service, not served here).
package com.google.firebase.auth;

public class AdditionalUserInfo {
    private final String providerId;
    private final String username;

    AdditionalUserInfo(String providerId, String username) {
        this.providerId = providerId;
        this.username = username;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUsername() {
        return username;
    }
}
