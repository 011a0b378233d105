package player;

/** Identifies the player a media source is prepared for; compared by identity. */
public final class PlayerId {
}
