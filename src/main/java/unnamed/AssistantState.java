package unnamed;

/**
 * The assistant's state after boot or an update: OK (role held, service active and ready),
 * NOT_SELECTED (role not held), NOT_STARTED (role held, service not ready).
 */
public enum AssistantState {
    OK,
    NOT_SELECTED,
    NOT_STARTED
}
