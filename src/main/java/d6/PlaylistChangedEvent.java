package d6;

/** Tells listeners that playlists were added or deleted. */
public class PlaylistChangedEvent {
}
