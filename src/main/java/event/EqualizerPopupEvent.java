package event;

/**
 * Posted when the equalizer popup opens on a screen that does not scroll its anchor into view.
 */
public class EqualizerPopupEvent {
}
