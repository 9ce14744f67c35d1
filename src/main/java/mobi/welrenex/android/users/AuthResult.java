/*
 * Plain holder for the four values parseAuthResult reads from the authorization intent's extras.
 */
package mobi.welrenex.android.users;

public class AuthResult {
    public String token;
    public String tokenSecret;
    public String screenName;
    public String userId;
}
