// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not served here). The provider's
// sign-in page is played by the caller (a test or the example), which answers through
// answerSignIn or failSignIn; no user, account or token is built in.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;
    private OAuthProvider pendingProvider;
    private TaskCompletionSource<AuthResult> pendingSignIn;

    public interface AuthStateListener {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Opens the provider's sign-in page; the task completes when the page answers. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        pendingProvider = provider;
        pendingSignIn = new TaskCompletionSource<>();
        return pendingSignIn.getTask();
    }

    /** The provider page's answer: the signed-in user, the provider's user name and its OAuth tokens. */
    public void answerSignIn(FirebaseUser user, String username, String accessToken, String idToken) {
        String providerId = pendingProvider.getProviderId();
        currentUser = user;
        pendingSignIn.setResult(new AuthResult(user, new AdditionalUserInfo(providerId, username),
                new OAuthCredential(accessToken, idToken)));
    }

    /** The provider page's failure, such as the user closing it. */
    public void failSignIn(Exception e) {
        pendingSignIn.setException(e);
    }
}
