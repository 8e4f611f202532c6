package unnamed;

/**
 * Whether the app may ask for the assistant role through the platform's role request.
 */
public enum RoleStatus {
    UNKNOWN,
    REQUESTABLE,
    UNREQUESTABLE
}
