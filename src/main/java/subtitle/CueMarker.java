package subtitle;

/**
 * Empty interface; its only content is the UnstableApi annotation.
 */
@UnstableApi
public interface CueMarker {
}
