// Stand-in for Firebase Auth's AuthCredential (a sign-in service, not served here).
package com.google.firebase.auth;

public abstract class AuthCredential {
}
