/*
 * A plain mutable holder for user fields read from a B2C token's payload. Each String field starts
 * null and isNewUser starts false, and each getter returns whatever is stored.
 */
package in.gov.dradetro.app.azure;

/**
 * The user details that JsonParser reads from a B2C token's payload.
 */
public class UserDetailsBean {

    private String email;
    private String displayName;
    private String firstName;
    private String lastName;
    private String provider;
    private String objectId;
    /**
     * A payload without a newUser claim leaves this at the boolean default false, which
     * RNAzureModuleTest expects as IsNewUser.
     */
    private boolean isNewUser;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getObjectId() {
        return objectId;
    }

    public boolean getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }
}
