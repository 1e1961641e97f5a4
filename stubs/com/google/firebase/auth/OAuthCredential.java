// Stand-in for Firebase Auth's OAuthCredential (a sign-in service, not served here): the OAuth
// tokens that the provider gave.
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {
    private final String accessToken;
    private final String idToken;

    OAuthCredential(String accessToken, String idToken) {
        this.accessToken = accessToken;
        this.idToken = idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
