/*
 * Calls the JS-facing methods of both modules once, in one order, and prints each settled promise
 * through JsPromise.toString instead of asserting. The order matters. The refresh follows the
 * interactive sign-in it renews, firebaseGetToken follows firebaseMicrosoftLogin, and a second
 * getToken after the sign-out shows the error answer. checkActivities(true) is turned on after the
 * first openBrowser, so only the second call finds no browser.
 */
package in.gov.dradetro.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import in.gov.dradetro.app.ReactHost.JsPromise;
import in.gov.dradetro.app.azure.RNAzureModule;
import in.gov.dradetro.app.modules.RNAppAuthenticationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: React Native's part, played under Robolectric. It starts both modules from their
 * packages, calls each JS-facing method as JS would, plays the sign-in pages and the app's signing
 * certificate, and prints what JS gets back. Run it with: mvn -B test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void run() throws Exception {
        // A fresh host puts its activity in front and collects both modules by name.
        ReactHost host = new ReactHost();
        RNAzureModule azure = host.module("RNAzureModule");
        RNAppAuthenticationModule appAuthentication = host.module("RNAppAuthenticationModule");
        System.out.println("NativeModules: " + azure.getName() + ", " + appAuthentication.getName());

        String authority = "https://login.example.org/tfp/tenant/B2C_1_signin";
        ReadableArray scopes = Arguments.fromList(List.of("https://example.org/api/read"));
        JsPromise login = new JsPromise();
        // An interactive sign-in with a UUID correlation id; the promise stays unsettled until the
        // page is answered below.
        azure.azureLogin(authority, "example-client", "msal://redirect", "", "", false,
                "0f8fad5b-d9cb-469f-a165-70867728950e", scopes, Arguments.fromList(List.of()), login);
        String payload = "{\"emails\":[\"asha.rao@example.org\"],\"name\":\"Asha Rao\","
                + "\"idp\":\"live.com\",\"newUser\":true}";
        // Expires one hour from now in milliseconds, so the printed accessTokenExpirationDate is
        // the current time in seconds plus 3600.
        host.answerSignInPage(Activity.RESULT_OK,
                ReactHost.signedIn(payload, System.currentTimeMillis() + 3_600_000L, "Asha Rao"));
        System.out.println("azureLogin: " + login);

        JsPromise refresh = new JsPromise();
        // refresh is true, so this renews silently from the sign-in above without starting another
        // page.
        azure.azureLogin(authority, "example-client", "msal://redirect", "", "", true, "", scopes,
                Arguments.fromList(List.of()), refresh);
        System.out.println("azureLogin (refresh): " + refresh);

        // A session cookie on the authority's host lets the print show logout clearing it, with
        // cookies left false.
        CookieManager.getInstance().setCookie("https://login.example.org", "session=1");
        JsPromise logout = new JsPromise();
        azure.logout(authority, logout);
        System.out.println("logout: " + logout + ", cookies left: " + CookieManager.getInstance().hasCookies());

        JsPromise firebaseLogin = new JsPromise();
        azure.firebaseMicrosoftLogin(firebaseLogin);
        // This expiry is already in seconds: the current milliseconds divided by 1000, plus 3600.
        FirebaseAuth.getInstance().answerSignIn(new FirebaseUser("f1r3b4s3", "asha.rao@example.org", "Asha Rao",
                        null, "firebase-id-token-for-asha", System.currentTimeMillis() / 1000 + 3600),
                "asha.rao@example.org", "microsoft-access-token", "microsoft-id-token");
        // Firebase's task listeners run on the main looper; without idling, the promise would
        // still be unsettled when printed.
        ReactHost.idle();
        System.out.println("firebaseMicrosoftLogin: " + firebaseLogin);

        JsPromise token = new JsPromise();
        azure.firebaseGetToken(token);
        ReactHost.idle();
        System.out.println("firebaseGetToken: " + token);

        // A second cookie, set after logout cleared the first, shows that firebaseSignOut clears
        // cookies too.
        CookieManager.getInstance().setCookie("https://login.example.org", "session=2");
        azure.firebaseSignOut();
        JsPromise afterSignOut = new JsPromise();
        // No idle is needed here: with nobody signed in, getToken answers at once with an error
        // map.
        azure.firebaseGetToken(afterSignOut);
        System.out.println("firebaseSignOut, cookies left: " + CookieManager.getInstance().hasCookies()
                + "; then firebaseGetToken: " + afterSignOut);

        JsPromise details = new JsPromise();
        // Resolves with the very payload JSON that went into jwt.
        azure.getUserDetailsFromidToken(ReactHost.jwt(payload), details);
        System.out.println("getUserDetailsFromidToken: " + details);

        azure.openBrowser("https://example.org/help");
        // The first openBrowser runs before checkActivities is on, so its intent is simply
        // recorded.
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        System.out.println("openBrowser started: " + browser.getData() + " with selector " + browser.getSelector());
        // From here Robolectric throws when no activity matches, so the next call shows the
        // no-browser toast.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        azure.openBrowser("https://example.org/help");
        System.out.println("openBrowser with no browser app, Toast: " + ShadowToast.getTextOfLatestToast());

        byte[] certificate = "example signing certificate".getBytes();
        host.installSigningCertificate(certificate);
        // This key is 16 UTF-8 bytes, an AES-128 key, one of the lengths AESEncryption accepts.
        String key = "example-key-0123";
        System.out.println("authenticateAppSignature: " + appAuthentication.authenticateAppSignature(
                ReactHost.encryptedSignature(certificate, key), key));

        // exitApp comes last because it finishes the host's activity.
        azure.exitApp();
        System.out.println("exitApp, activity finishing: " + host.activity.isFinishing());
    }
}
