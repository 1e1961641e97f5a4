/*
 * Exposes Azure AD sign-in to a React Native app through two routes: Firebase Auth with Microsoft
 * as the OAuth provider, and ADAL token acquisition, either interactive or silent. It also wipes
 * WebView cookies and storage, opens URLs in a browser and exits the app. Firebase results always
 * resolve the promise, with any failure carried under an "error" key. ADAL failures reject the
 * promise instead. State shared between calls: firebaseAuth, fetched lazily by the Firebase
 * methods; mAuthContext, built by azureLogin or logout and read by onActivityResult so an
 * interactive login can complete; and the progress dialog shared by azureLogin and its callbacks.
 */
package in.gov.dradetro.app.azure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthCredential;
import com.google.firebase.auth.OAuthProvider;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.UserIdentifier;

import in.gov.dradetro.app.azure.parsers.JWTUtils;
import in.gov.dradetro.app.azure.parsers.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

public class RNAzureModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String TAG = "RNAzureModule";
    private final ReactApplicationContext reactContext;
    /**
     * Built by azureLogin and rebuilt by logout; onActivityResult forwards to whichever instance
     * is current, so an interactive login's result reaches the context that started it only if
     * nothing replaces this field in between.
     */
    private AuthenticationContext mAuthContext;
    /**
     * Recreated on every azureLogin call; the ADAL callbacks and the catch in azureLogin read this
     * field to dismiss it.
     */
    private ProgressDialog mLoginProgressDialog;
    private Promise promise;
    private FirebaseAuth firebaseAuth;
    private OAuthProvider.Builder provider;
    private FirebaseAuth.AuthStateListener authListener;

    RNAzureModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registering here is what makes onActivityResult below receive the results of activities
        // started for the interactive ADAL login.
        reactContext.addActivityEventListener(this);
    }

    /**
     * Resolved through the current activity, so it works only while one is attached; openBrowser
     * uses it for its error toast.
     */
    public Context getApplicationContext() {
        return this.getCurrentActivity().getApplicationContext();
    }

    /**
     * Returns the signed-in Firebase user's ID token. FirebaseAuth is fetched lazily and kept in
     * the field for the other Firebase methods. Every outcome resolves, never rejects. On success
     * the map holds idToken and accessTokenExpirationDate, the expiration timestamp passed as a
     * string without conversion. On failure, or with no signed-in user, it holds only an error
     * key, so JS must check for that key.
     */
    @ReactMethod
    public void firebaseGetToken(final Promise promise) {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        FirebaseUser user = firebaseAuth.getCurrentUser();

        final WritableMap loginResponse = Arguments.createMap();
        // getIdToken(false) asks for the cached token; Firebase refreshes it only if it has
        // expired.
        if (user != null)
            user.getIdToken(false)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            String idToken = result.getToken();
                            Log.d(TAG, "GetTokenResult received");
                            loginResponse.putString("idToken", idToken);
                            loginResponse.putString("accessTokenExpirationDate", String.valueOf(result.getExpirationTimestamp()));
                            promise.resolve(loginResponse);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            loginResponse.putString("error", e.getMessage());
                            promise.resolve(loginResponse);
                        }
                    });
        else {
            loginResponse.putString("error", "Authentication error");
            promise.resolve(loginResponse);
        }

    }

    /**
     * Adds the current Firebase user's ID token and expiration to an existing response map and
     * resolves with it. It reads firebaseAuth without initializing it; firebaseMicrosoftLogin sets
     * the field before calling here. Exceptions thrown while starting the request are caught and
     * reported under the error key, so the map is resolved rather than rejected.
     */
    @ReactMethod
    public void getIdToken(final Promise promise, final WritableMap loginResponse) {
        if (loginResponse != null) {
            try {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null)
                    user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult result) {
                            String idToken = result.getToken();
                            Log.d(TAG, "GetTokenResult received");
                            loginResponse.putString("idToken", idToken);
                            loginResponse.putString("accessTokenExpirationDate", String.valueOf(result.getExpirationTimestamp()));
                            promise.resolve(loginResponse);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            loginResponse.putString("error", e.getMessage());
                            promise.resolve(loginResponse);
                        }
                    });
                else {
                    loginResponse.putString("error", "Authentication Error");
                    promise.resolve(loginResponse);
                }
            } catch (Exception e) {
                loginResponse.putString("error", e.getMessage());
                promise.resolve(loginResponse);
            }
        }
    }

    /**
     * Signs out of Firebase, then wipes WebView storage and cookies, so a following Microsoft
     * sign-in starts without a remembered browser session. Nothing is returned to JS.
     */
    @ReactMethod
    public void firebaseSignOut() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        firebaseAuth.signOut();
        clearWebViewData();
    }

    /**
     * Starts Firebase's provider sign-in with Microsoft as the OAuth provider, launched from the
     * current activity. On success the map is filled from the Firebase result and passed to
     * getIdToken, which adds the Firebase ID token and resolves. On failure the promise resolves
     * with only an error key.
     */
    @ReactMethod
    public void firebaseMicrosoftLogin(final Promise promise) {
        Log.e(TAG, "Auth azureLogin");
        this.promise = promise;
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("microsoft.com");
        // Extra Microsoft scopes requested for the provider access token.
        List<String> scopes =
                new ArrayList<String>() {{
                    add("mail.read");
                    add("calendars.read");
                }};
        provider.setScopes(scopes);
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }

        Task<AuthResult> pendingResultTask = firebaseAuth.startActivityForSignInWithProvider(
                this.getCurrentActivity(),
                provider.build());
        pendingResultTask
                .addOnSuccessListener(
                        new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {

                                // Sign-in successful!
                                Log.e(TAG, "Auth Success");
                                OAuthCredential oAuthCredential = null;
                                if (authResult.getCredential() != null) {
                                    // The cast holds because the sign-in went through
                                    // OAuthProvider; the credential carries the Microsoft access
                                    // and ID tokens.
                                    oAuthCredential = (OAuthCredential) authResult.getCredential();
                                    WritableMap authObject = Arguments.createMap();
                                    try {
                                        String username = (authResult.getAdditionalUserInfo().getUsername() != null) ? authResult.getAdditionalUserInfo().getUsername() : "";
                                        authObject.putString("status", "success");
                                        authObject.putString("username", username);
                                        authObject.putString("accessToken", oAuthCredential.getAccessToken());
                                        authObject.putString("idToken", oAuthCredential.getIdToken());
                                        // A missing display name becomes an empty string, while a
                                        // missing photo URL stays null, so JS sees different empty
                                        // values for the two.
                                        authObject.putString("displayname", (authResult.getUser().getDisplayName() != null) ? authResult.getUser().getDisplayName() : "");
                                        authObject.putString("photoUrl", (authResult.getUser().getPhotoUrl() != null) ? authResult.getUser().getPhotoUrl().toString() : null);
                                        authObject.putString("Email", authResult.getUser().getEmail());
                                        authObject.putString("Provider", authResult.getAdditionalUserInfo().getProviderId());
                                        authObject.putString("ObjectId", authResult.getUser().getUid());
                                        Log.d(TAG, "Provider id result = " + authResult.getUser().getProviderId());


                                        Log.i(TAG, "azureLogin:onSuccess: sending back authentication response.");
                                        // Resolution happens inside getIdToken, not here. The map
                                        // it resolves with has idToken replaced by the Firebase
                                        // token and gains accessTokenExpirationDate.
                                        getIdToken(promise, authObject);
                                    } catch (Exception e) {
                                        // Reached when, for example, getAdditionalUserInfo or
                                        // getUser returns null; the partly filled map is resolved
                                        // with an error key added.
                                        Log.e(TAG, "azureLogin:onSuccess: Failed to authenticate due to exception: " + e.getMessage());
                                        authObject.putString("error", e.getMessage());
                                        promise.resolve(authObject);
                                    }

                                }

                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Auth Failed: " + e.getMessage() + "\nTrace: " + e.getClass().getCanonicalName());
                        WritableMap authObject = Arguments.createMap();
                        authObject.putString("error", e.getMessage());
                        promise.resolve(authObject);
                    }
                });

    }
    /**
     * JavaScript to Java bridge for React Native App, which invokes login flow.
     *
     * @param authority            {string}  authority or endpoint of authority source.
     * @param clientId             {string}  client id of the application or app.
     * @param redirectUri          {string}  redirect URI configured in registered in Azure portal.
     * @param loginHint            {string}  login hint to be passed.
     * @param extraQueryParameters {string}  extra query parameters.
     * @param refresh              {boolean} whether to acquire the token silently instead of interactively.
     * @param correlationId        {string}  [optional] correlation id used for debugging.
     * @param scopes               {ReadableArray}  scopes for the resource app.
     * @param additionalScopes     {ReadableArray}  additional scopes.
     * @param promise              {Promise} promise to be passed which sends response / error back to JS.
     */
    @ReactMethod
    public void azureLogin(String authority, String clientId, String redirectUri, String loginHint,
                           String extraQueryParameters, boolean refresh, String correlationId, ReadableArray scopes,  ReadableArray additionalScopes,
                           final Promise promise) {
        this.promise = promise;
        // Cookies are cleared before each attempt, so the interactive prompt starts without a
        // previous browser session.
        clearSessionCookie(this.getCurrentActivity());
        // The dialog is built in both modes but shown only for interactive login. Both callbacks
        // and the catch below dismiss it only if it is showing.
        mLoginProgressDialog = new ProgressDialog(this.getCurrentActivity());
        mLoginProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoginProgressDialog.setMessage("Login in progress...");
        if (!refresh) {
            // Interactive login, hence show the progress dialog.
            mLoginProgressDialog.show();
        }

        // Get context, and create authentication context
        try {
            // The third argument is validateAuthority=false, so ADAL uses the authority string
            // without checking it against known authorities.
            mAuthContext = new AuthenticationContext(this.getCurrentActivity(), authority, false);

            // update correlation id for the authentication request.
            if (correlationId != null && correlationId.trim().length() != 0) {
                mAuthContext.setRequestCorrelationId(UUID.fromString(correlationId));
            }

            // Skip the broker app for authentication.
            AuthenticationSettings.INSTANCE.setSkipBroker(true);

            // Authentication callback
            AuthenticationCallback<AuthenticationResult> authCallback = new AuthenticationCallback<AuthenticationResult>() {
                @Override
                public void onError(Exception exc) {
                    // Dismiss the login progress dialog, if active
                    if (mLoginProgressDialog.isShowing()) {
                        mLoginProgressDialog.dismiss();
                    }

                    Log.e(TAG, "azureLogin:onError: Failed to authenticate due to exception: " + exc.getMessage());
                    // The message is always "Authentication cancelled", whatever the exception;
                    // the real cause appears only in the log.
                    promise.reject("Failed to authenticate", "Authentication cancelled");
                }

                @Override
                public void onSuccess(AuthenticationResult result) {
                    // Dismiss the login progress dialog, if active
                    if (mLoginProgressDialog.isShowing()) {
                        mLoginProgressDialog.dismiss();
                    }

                    Log.i(TAG, "azureLogin:onSuccess: Received AuthenticationResult.");

                    // Validate, if result is not for null and tokens are returned.
                    String accessToken;
                    // Short-circuit evaluation runs the assignment inside the condition only when
                    // result is non-null.
                    if (result != null && !(accessToken = result.getToken()).isEmpty()) {
                        // Generate Authentication Response Object for RN successful authentication parameters.
                        WritableMap authObject = Arguments.createMap();
                        String username = "";
                        UserDetailsBean userDetailsBean = null;
                        try{
                            // If decoding, parsing or the email lookup throws, username stays
                            // empty. The extra user fields below are added only when parsing
                            // returned a bean, so the response can still succeed without them.
                            userDetailsBean = JsonParser.parse(JWTUtils.decoded(accessToken));
                            // username is the text before the first @, so "ab@cd" gives "ab"; an
                            // email with no @ is used whole.
                            username = userDetailsBean.getEmail().split("@")[0]; // TODO change this logic
                        }
                        catch(Exception ex) {
                            Log.d(TAG, "azureLogin:onSuccess: Exception occurred while parsing AuthenticationResult, exception: " + ex.getMessage());
                        }

                        try {
                            authObject.putString("status", "success");
                            authObject.putString("username", username);
                            authObject.putString("accessToken", accessToken);
                            // The access token is also passed as idToken.
                            authObject.putString("idToken", accessToken);
                            // field to provide accessToken Expiration date.
                            authObject.putString("accessTokenExpirationDate", (result.getExpiresOn().getTime() / 1000) + "");
                            authObject.putString("displayname", result.getUserInfo().getName());

                            // Additional user details from the decoded token.
                            if(userDetailsBean!=null) {
                                authObject.putString("firstname", userDetailsBean.getFirstName());
                                authObject.putString("lastname", userDetailsBean.getLastName());
                                authObject.putString("Email", userDetailsBean.getEmail());
                                authObject.putString("Provider", userDetailsBean.getProvider());
                                authObject.putString("ObjectId", userDetailsBean.getObjectId());
                                authObject.putBoolean("IsNewUser", userDetailsBean.getIsNewUser());
                            }

                            // Send back the auth response back to JS layer of RN App.
                            Log.i(TAG, "azureLogin:onSuccess: sending back authentication response.");
                            promise.resolve(authObject);
                        } catch (Exception e) {
                            Log.e(TAG, "azureLogin:onSuccess: Failed to authenticate due to exception: " + e.getMessage());
                            promise.reject("Failed to authenticate", e.getMessage());
                        }
                    }
                }
            };

            // Interactive mode always prompts (PromptBehavior.Always), sends both scope arrays and
            // has the dialog showing. Silent mode sends only the scopes and never showed the
            // dialog.
            if (!refresh) {
                Log.d(TAG, "Login with azure");


                mAuthContext.acquireToken(this.getCurrentActivity(),
                        arrayToStringArray(scopes),
                        arrayToStringArray(additionalScopes),
                        clientId, redirectUri, loginHint, getUserInfo(),
                        PromptBehavior.Always, extraQueryParameters, authCallback);
            } else {
                Log.d(TAG, "Token refresh azure");

                mAuthContext.acquireTokenSilent(arrayToStringArray(scopes),
                        clientId,
                        redirectUri, getUserInfo(), authCallback);
            }
        } catch (Exception e) {
            // Catches setup failures such as a malformed correlation id or a scope array holding
            // non-strings. The dialog is dismissed here as well, because the callbacks will not
            // run.
            if (mLoginProgressDialog.isShowing()) {
                mLoginProgressDialog.dismiss();
            }
            Log.e(TAG, "azureLogin: Failed to authenticate Token Error due to exception: " + e.getMessage());
            promise.reject("Failed to authenticate", "Token Error due to " + e.getMessage());
        }
    }

    /**
     * Rebuilds the ADAL context for the given authority, leaving it null if that throws, then
     * clears WebView storage and cookies. It resolves true in every case, including when the
     * context could not be built.
     */
    @ReactMethod
    public void logout(String authority, Promise promise) {
        this.promise = promise;
        try {
            mAuthContext = new AuthenticationContext(this.getCurrentActivity(), authority, false);
        } catch (Exception e) {
            Log.e(TAG, "azureLogin:logout: Failed to AuthenticationContext: " + e.getMessage());
            mAuthContext = null;
        }

        clearWebViewData();
        promise.resolve(true);
    }

    /**
     * Finishes the current activity, then moves its task to the back. Both calls go through
     * getCurrentActivity, so an activity must be attached.
     */
    @ReactMethod
    public void exitApp() {
        this.getCurrentActivity().finish();
        this.getCurrentActivity().moveTaskToBack(true);
    }

    @ReactMethod
    public void getUserDetailsFromidToken(String idToken, Promise promise){
        // Resolves with whatever JWTUtils.decoded returns for the token, unchanged.
        promise.resolve(JWTUtils.decoded(idToken));
    }

    /**
     * Method retrives array of String from ReadableArray. This method is created to facilitate the data conversion from RN layer to suitable format in auth layer.
     * @param arr {ReadableArray} array passed for manipulation, received from RN layer
     * @return {String[]} converted array of string.
     */
    private String[] arrayToStringArray(ReadableArray arr) {
        // An empty ReadableArray gives an empty array. getString throws on an element that is not
        // a string; in azureLogin that exception lands in the outer catch and becomes a rejection.
        String[] strArray = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            strArray[i] = arr.getString(i);
        }

        return strArray;
    }

    private void clearWebViewData() {
        // Deletes all WebStorage data first, then every cookie via clearCookies.
        WebStorage.getInstance().deleteAllData();
        RNAzureModule.clearCookies(this.getCurrentActivity());
    }

    /**
     * Clear all cookies from CookieManager and CookieSyncManager.
     *
     * @param context android context.
     */
    public static void clearCookies(Context context) {
        // From API 22, removeAllCookies runs asynchronously with no callback, and flush writes the
        // cookie store to disk. Older versions go through CookieSyncManager, which is created
        // first so the CookieManager changes can be synced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Clear session cookie
     *
     * @param context context with which to clear the session cookies
     */
    private void clearSessionCookie(Context context) {
        // On API 22 and up this is identical to clearCookies. On older versions it omits the
        // separate removeSessionCookie call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * An empty id with the OptionalDisplayableId type gives ADAL no particular user; both the
     * interactive and silent calls pass it.
     */
    private UserIdentifier getUserInfo() {
        // No user hint is passed.
        return new UserIdentifier("", UserIdentifier.UserIdentifierType.OptionalDisplayableId);
    }

    /**
     * Interactive ADAL login returns through the activity result; forwarding it lets mAuthContext
     * finish the request and invoke the callback. While mAuthContext is null, for example after
     * logout failed to rebuild it, results are ignored.
     */
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (mAuthContext != null) {
            mAuthContext.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nothing to handle here; only activity results matter to this module.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Opens the url in a browser app. If no activity is attached the call does nothing; if no
     * browser can handle it, a long toast is shown instead.
     */
    @ReactMethod
    public void openBrowser(String url)
    {
        // The selector restricts the choice of handler to browser apps.
        Intent selector = new Intent();
        selector.setAction(Intent.ACTION_VIEW);
        selector.addCategory(Intent.CATEGORY_BROWSABLE);
        // Android resolves against the selector's http data, not the real url, so only browsable
        // http handlers qualify. browserIntent still delivers the real url to the chosen app.
        selector.setData(Uri.fromParts("http", "", null));
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse(url));
        browserIntent.setSelector( selector );
        // handle exception when browser is not working properly
        try {
            Activity activity =  getCurrentActivity();
            if(activity != null) {
                activity.startActivity(browserIntent);
            }
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error: No browser found! Please check browser settings or install browser app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * JS uses this name to look the module up in NativeModules.
     */
    @Override
    @Nonnull
    public String getName() {
        return "RNAzureModule";
    }
}
