package stubserver;

/** Stand-in server: the SSO accounts and their tokens (filled in by SsoRoutes' author). */
public class Accounts {
    /** The UserId of the account that holds this access token, or null. */
    public static String userIdForToken(String token) {
        return null;
    }
}
