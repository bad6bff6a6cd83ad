package event;

/**
 * A headset was connected.
 */
public class HeadsetConnectedEvent {
}
