// Stand-in for ADAL's AuthenticationContext, in the scopes form this project calls (a sign-in
// service, not served here). acquireToken starts the sign-in page for a result; whoever plays that
// page (a test or the example) answers with a result Intent that reaches onActivityResult. Each
// sign-in is kept in the app's shared preferences, per client id, as ADAL's token cache keeps it,
// and acquireTokenSilent answers from there.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

public class AuthenticationContext {
    public static final String ACTION_SIGN_IN = "com.microsoft.aad.adal.SIGN_IN";
    public static final int REQUEST_CODE = 1001;
    // The extras of the page's answer: the token, its expiry in milliseconds and the user's name,
    // or an error message.
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES_ON = "expires_on";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";

    private final SharedPreferences tokenCache;
    private final String authority;
    private UUID correlationId;
    private AuthenticationCallback<AuthenticationResult> pendingCallback;
    private String pendingClientId;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.tokenCache = context.getSharedPreferences("adal.token_cache", Context.MODE_PRIVATE);
        this.authority = authority;
    }

    public void setRequestCorrelationId(UUID correlationId) {
        this.correlationId = correlationId;
    }

    public void acquireToken(Activity activity, String[] scopes, String[] additionalScopes, String clientId,
                             String redirectUri, String loginHint, UserIdentifier userId, PromptBehavior prompt,
                             String extraQueryParameters, AuthenticationCallback<AuthenticationResult> callback) {
        pendingCallback = callback;
        pendingClientId = clientId;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN)
                .putExtra("authority", authority)
                .putExtra("client_id", clientId)
                .putExtra("redirect_uri", redirectUri)
                .putExtra("scopes", scopes), REQUEST_CODE);
    }

    public void acquireTokenSilent(String[] scopes, String clientId, String redirectUri, UserIdentifier userId,
                                   AuthenticationCallback<AuthenticationResult> callback) {
        String token = tokenCache.getString(clientId + "." + EXTRA_TOKEN, null);
        if (token == null) {
            callback.onError(new Exception("No token cached for client " + clientId + "; sign in first"));
            return;
        }
        callback.onSuccess(new AuthenticationResult(token,
                new Date(tokenCache.getLong(clientId + "." + EXTRA_EXPIRES_ON, 0)),
                new UserInfo(tokenCache.getString(clientId + "." + EXTRA_NAME, null))));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        AuthenticationCallback<AuthenticationResult> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new Exception(data == null ? "Sign-in page closed" : data.getStringExtra(EXTRA_ERROR)));
            return;
        }
        String token = data.getStringExtra(EXTRA_TOKEN);
        long expiresOn = data.getLongExtra(EXTRA_EXPIRES_ON, 0);
        String name = data.getStringExtra(EXTRA_NAME);
        tokenCache.edit()
                .putString(pendingClientId + "." + EXTRA_TOKEN, token)
                .putLong(pendingClientId + "." + EXTRA_EXPIRES_ON, expiresOn)
                .putString(pendingClientId + "." + EXTRA_NAME, name)
                .apply();
        callback.onSuccess(new AuthenticationResult(token, new Date(expiresOn), new UserInfo(name)));
    }
}
