package mediasource;

/**
 * Describes one load of media data. The dispatchers hand the same object on to every listener
 * unchanged.
 */
public final class LoadEventInfo {
}
