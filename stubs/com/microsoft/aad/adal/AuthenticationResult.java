// Stand-in for ADAL's AuthenticationResult (a sign-in service, not served here).
package com.microsoft.aad.adal;

import java.util.Date;

/**
 * Holds just the token, its expiry and the user, unlike ADAL's result, which also carries refresh
 * and ID tokens.
 */
public class AuthenticationResult {
    private final String token;
    private final Date expiresOn;
    private final UserInfo userInfo;

    AuthenticationResult(String token, Date expiresOn, UserInfo userInfo) {
        this.token = token;
        this.expiresOn = expiresOn;
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
