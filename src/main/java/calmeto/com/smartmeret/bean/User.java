package calmeto.com.smartmeret.bean;

/**
 * The credentials in the dat object of the auth reply, stored as JSON under USER_INFO/USER.
 */
public class User {
    /**
     * Token and secret are filled only from the JSON, since there are no setters.
     */
    private String token;
    private String secret;

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
