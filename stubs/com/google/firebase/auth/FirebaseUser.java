// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not served here): a signed-in user
// with the Firebase ID token that the sign-in gave. A user built with no ID token stands for one
// whose token can't be fetched, as with no network: getIdToken then fails.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;
    private final long idTokenExpirationTimestamp;

    /** idTokenExpirationTimestamp is in seconds since the epoch, as Firebase gives it. */
    public FirebaseUser(String uid, String email, String displayName, Uri photoUrl, String idToken,
                        long idTokenExpirationTimestamp) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.idTokenExpirationTimestamp = idTokenExpirationTimestamp;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null) {
            return Tasks.forException(new IllegalStateException("The ID token could not be fetched."));
        }
        return Tasks.forResult(new GetTokenResult(idToken, idTokenExpirationTimestamp));
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** A FirebaseUser's own provider is always Firebase. */
    public String getProviderId() {
        return "firebase";
    }
}
