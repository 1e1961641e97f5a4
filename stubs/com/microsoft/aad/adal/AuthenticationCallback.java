// Stand-in for ADAL's AuthenticationCallback (a sign-in service, not served here).
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
