package d6;

/**
 * A headset was connected.
 */
public class HeadsetConnectedEvent {
}
