package event;

/** Tells listeners that the playlists or their order changed. */
public class MusicSetChangeEvent {
}
