/*
 * Drives RNAzureModule's JS-facing methods through ReactHost under Robolectric and checks what
 * reaches each JS promise. Azure sign-in is played by answering the started ADAL page with an
 * Intent carrying a JWT, its expiry and a name. Firebase sign-in is played through
 * FirebaseAuth.getInstance().answerSignIn, then the main looper is idled so task listeners can
 * settle the promise. That FirebaseAuth instance is shared across tests, so setUp signs it out
 * before building a fresh host and module.
 */
package in.gov.dradetro.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.microsoft.aad.adal.AuthenticationContext;

import in.gov.dradetro.app.ReactHost.JsPromise;
import in.gov.dradetro.app.azure.RNAzureModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNAzureModuleTest {

    /**
     * A B2C policy authority; the logout tests pass the same value and set their cookie on its
     * host.
     */
    private static final String AUTHORITY = "https://login.example.org/tfp/tenant/B2C_1_signin";
    /**
     * Carries the four claims the tests read: the first email, name, idp and newUser. The expected
     * username is the email's part before '@', so here it is jane.doe.
     */
    private static final String USER_PAYLOAD =
            "{\"emails\":[\"jane.doe@example.org\"],\"name\":\"Jane Doe\",\"idp\":\"google.com\",\"newUser\":true}";
    /**
     * The expiry in milliseconds. accessTokenExpirationDate is reported in whole seconds, so
     * 1_900_000_000_123 ms becomes "1900000000" and the 123 ms are dropped.
     */
    private static final long EXPIRES_ON_MILLIS = 1_900_000_000_123L;

    private ReactHost host;
    private RNAzureModule module;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        host = new ReactHost();
        module = host.module("RNAzureModule");
    }

    /**
     * Calls azureLogin with a fixed client, redirect URI and one scope; the two empty strings and
     * the empty list go in as they stand. With refresh false a sign-in page starts, and with true
     * the token is renewed silently.
     */
    private JsPromise azureLogin(boolean refresh, String correlationId) {
        JsPromise promise = new JsPromise();
        module.azureLogin(AUTHORITY, "client", "msal://redirect", "", "", refresh, correlationId,
                Arguments.fromList(List.of("https://example.org/api/read")), Arguments.fromList(List.of()), promise);
        return promise;
    }

    /**
     * Runs one interactive sign-in with the given payload and returns the resolved map, which
     * works only because the promise settles inside answerSignInPage.
     */
    private WritableMap signIn(String payload) {
        JsPromise promise = azureLogin(false, "");
        host.answerSignInPage(Activity.RESULT_OK, ReactHost.signedIn(payload, EXPIRES_ON_MILLIS, "Jane Doe"));
        return (WritableMap) promise.value;
    }

    /**
     * Starts the Microsoft provider sign-in and answers it with a user whose ID token is
     * firebase-id-token, expiring at 1_900_000_000 seconds. It idles the main looper before
     * returning, or the promise would still be unsettled.
     */
    private JsPromise firebaseLogin() {
        JsPromise promise = new JsPromise();
        module.firebaseMicrosoftLogin(promise);
        FirebaseAuth.getInstance().answerSignIn(
                new FirebaseUser("uid-1", "jane.doe@example.org", "Jane Doe", null, "firebase-id-token", 1_900_000_000L),
                "jane.doe", "oauth-access-token", "oauth-id-token");
        ReactHost.idle();
        return promise;
    }

    @Test
    public void packagesGiveBothModulesByName() {
        assertEquals("RNAzureModule", module.getName());
        // Both names come from getName(), which is also the key of ReactHost's module map.
        assertEquals("RNAppAuthenticationModule", host.module("RNAppAuthenticationModule").getName());
    }

    @Test
    public void interactiveLoginResolvesThePagesUser() {
        // A well-formed UUID is accepted as the correlation id, and the progress dialog shows
        // while the page is open.
        JsPromise promise = azureLogin(false, "0f8fad5b-d9cb-469f-a165-70867728950e");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.answerSignInPage(Activity.RESULT_OK, ReactHost.signedIn(USER_PAYLOAD, EXPIRES_ON_MILLIS, "Jane Doe"));

        WritableMap user = (WritableMap) promise.value;
        assertEquals("success", user.getString("status"));
        assertEquals("jane.doe", user.getString("username"));
        // B2C hands back a single token here, so accessToken and idToken hold the same JWT.
        assertEquals(user.getString("accessToken"), user.getString("idToken"));
        assertEquals("1900000000", user.getString("accessTokenExpirationDate"));
        assertEquals("Jane Doe", user.getString("displayname"));
        assertEquals("jane.doe@example.org", user.getString("Email"));
        assertEquals("google.com", user.getString("Provider"));
        assertTrue(user.getBoolean("IsNewUser"));
        // Answering the page dismisses the dialog again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void silentRefreshAnswersFromTheEarlierSignIn() {
        String token = signIn(USER_PAYLOAD).getString("accessToken");
        JsPromise promise = azureLogin(true, "");
        // The refresh must not start another page; its token comes from the earlier sign-in.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertEquals(token, ((WritableMap) promise.value).getString("accessToken"));
    }

    @Test
    public void logoutClearsCookiesAndResolvesTrue() {
        CookieManager.getInstance().setCookie("https://login.example.org", "session=1");
        JsPromise promise = new JsPromise();
        module.logout(AUTHORITY, promise);
        assertEquals(true, promise.value);
        // One cookie was set, and afterwards none are left, so logout empties CookieManager.
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void firebaseLoginResolvesUserWithFirebaseIdToken() {
        // On the Firebase path, accessToken is the provider's OAuth access token, idToken is
        // Firebase's own token and ObjectId is the Firebase uid. The user was given no photo URL,
        // so photoUrl reads null.
        WritableMap user = (WritableMap) firebaseLogin().value;
        assertEquals("jane.doe", user.getString("username"));
        assertEquals("oauth-access-token", user.getString("accessToken"));
        assertEquals("firebase-id-token", user.getString("idToken"));
        assertEquals("microsoft.com", user.getString("Provider"));
        assertEquals("uid-1", user.getString("ObjectId"));
        assertNull(user.getString("photoUrl"));
    }

    @Test
    public void firebaseGetTokenResolvesSignedInUsersToken() {
        firebaseLogin();
        JsPromise promise = new JsPromise();
        module.firebaseGetToken(promise);
        // firebaseGetToken also completes in a task listener, so the looper is idled again before
        // the promise is read.
        ReactHost.idle();
        WritableMap token = (WritableMap) promise.value;
        assertEquals("firebase-id-token", token.getString("idToken"));
        // The 1_900_000_000 seconds given to FirebaseUser come back unchanged, as a string.
        assertEquals("1900000000", token.getString("accessTokenExpirationDate"));
    }

    @Test
    public void firebaseSignOutForgetsUserAndClearsCookies() {
        firebaseLogin();
        CookieManager.getInstance().setCookie("https://login.example.org", "session=1");
        // firebaseSignOut takes no promise, so the test checks its effects directly.
        module.firebaseSignOut();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void getUserDetailsFromidTokenResolvesPayload() {
        JsPromise promise = new JsPromise();
        module.getUserDetailsFromidToken(ReactHost.jwt(USER_PAYLOAD), promise);
        // The resolved value is the payload JSON string itself, byte for byte, not a map.
        assertEquals(USER_PAYLOAD, promise.value);
    }

    @Test
    public void openBrowserStartsBrowsableIntent() {
        module.openBrowser("https://example.org/help");
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/help"), started.getData());
        // The selector, a browsable intent with http data, is what Android matches against
        // installed apps, while the outer intent carries the real URL.
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http", started.getSelector().getData().getScheme());
    }

    @Test
    public void exitAppFinishesActivity() {
        module.exitApp();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void pageErrorRejectsAsCancelledAndDismissesDialog() {
        JsPromise promise = azureLogin(false, "");
        host.answerSignInPage(Activity.RESULT_CANCELED,
                new Intent().putExtra(AuthenticationContext.EXTRA_ERROR, "user closed the page"));
        // A cancelled page result rejects with this message, and the dialog still gets dismissed.
        assertEquals("Authentication cancelled", promise.rejectMessage);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void correlationIdThatIsNoUuidRejectsWithTokenError() {
        JsPromise promise = azureLogin(false, "not-a-uuid");
        // A correlation id that is no UUID rejects, and the message starts with "Token Error".
        assertTrue(promise.rejectMessage.startsWith("Token Error"));
    }

    @Test
    public void silentRefreshWithoutEarlierSignInRejects() {
        JsPromise promise = azureLogin(true, "");
        // With no earlier sign-in the silent path has nothing to renew; the test checks the reject
        // code, not the message.
        assertEquals("Failed to authenticate", promise.rejectCode);
    }

    @Test
    public void firebaseGetTokenWithNobodySignedInResolvesError() {
        JsPromise promise = new JsPromise();
        module.firebaseGetToken(promise);
        // With nobody signed in, the promise resolves with an error map instead of rejecting, and
        // it does so at once, with no looper idle.
        assertEquals("Authentication error", ((WritableMap) promise.value).getString("error"));
    }

    @Test
    public void idTokenThatCannotBeFetchedResolvesError() {
        JsPromise login = new JsPromise();
        module.firebaseMicrosoftLogin(login);
        // A null ID token with zero expiry makes the token fetch fail. The login and a later
        // getToken both resolve with the same error map.
        FirebaseAuth.getInstance().answerSignIn(new FirebaseUser("uid-1", "jane.doe@example.org", "Jane Doe", null, null, 0),
                "jane.doe", "oauth-access-token", "oauth-id-token");
        ReactHost.idle();
        assertEquals("The ID token could not be fetched.", ((WritableMap) login.value).getString("error"));
        JsPromise token = new JsPromise();
        module.firebaseGetToken(token);
        ReactHost.idle();
        assertEquals("The ID token could not be fetched.", ((WritableMap) token.value).getString("error"));
    }

    @Test
    public void failedProviderSignInResolvesError() {
        JsPromise promise = new JsPromise();
        module.firebaseMicrosoftLogin(promise);
        // A failed sign-in task resolves rather than rejects, with the exception's message under
        // "error".
        FirebaseAuth.getInstance().failSignIn(new Exception("The user canceled the sign-in flow."));
        ReactHost.idle();
        assertEquals("The user canceled the sign-in flow.", ((WritableMap) promise.value).getString("error"));
    }

    @Test
    public void tokenWithoutIdpOrNewUserGivesLocalProviderAndNotNew() {
        // A payload without idp gives Provider "local", and one without newUser gives false.
        WritableMap user = signIn("{\"emails\":[\"jo@example.org\"],\"name\":\"Jo\"}");
        assertEquals("local", user.getString("Provider"));
        assertFalse(user.getBoolean("IsNewUser"));
    }

    @Test
    public void tokenWithoutNameKeepsEmailAndLeavesProviderUnset() {
        // With no name claim, username still comes from the email, but Provider stays null even
        // though idp is present.
        WritableMap user = signIn("{\"emails\":[\"jo@example.org\"],\"idp\":\"google.com\"}");
        assertEquals("jo", user.getString("username"));
        assertEquals("jo@example.org", user.getString("Email"));
        assertNull(user.getString("Provider"));
    }

    @Test
    public void openBrowserWithoutBrowserAppShowsToast() {
        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // intent, so openBrowser must show this toast instead.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        module.openBrowser("https://example.org/help");
        assertEquals("Error: No browser found! Please check browser settings or install browser app",
                ShadowToast.getTextOfLatestToast());
    }
}
