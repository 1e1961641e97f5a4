// Stand-in for ADAL's UserIdentifier, in the form this project calls (a sign-in service, not
// served here).
package com.microsoft.aad.adal;

public class UserIdentifier {
    private final String id;
    private final UserIdentifierType type;

    public UserIdentifier(String id, UserIdentifierType type) {
        this.id = id;
        this.type = type;
    }

    public enum UserIdentifierType {
        OptionalDisplayableId
    }
}
