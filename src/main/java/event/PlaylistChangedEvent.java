package event;

/** Tells listeners that playlists were added or deleted. */
public class PlaylistChangedEvent {
}
