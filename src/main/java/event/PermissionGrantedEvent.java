package event;

/**
 * The permission a settings page asked for has been granted.
 */
public class PermissionGrantedEvent {
}
