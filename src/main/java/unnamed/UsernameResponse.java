package unnamed;

/**
 * A request whose answer names the account's username.
 */
public interface UsernameResponse {
    String getUsername();
}
