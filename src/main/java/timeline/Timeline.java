package timeline;

/**
 * The structure of the media a source offers. Sources pass it to their listeners unchanged;
 * subclasses describe the media.
 */
public abstract class Timeline {
}
