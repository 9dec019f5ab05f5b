/*
 * Provides one shared DrawBatch through INSTANCE or instance(); flush queues and sends nothing, so
 * calling it at any time has no effect.
 */
package chartutil;

/**
 * The point where batched chart drawing would be handed on. Nothing queues drawing here, so
 * flush has nothing to do.
 */
public class DrawBatch {
    public static final DrawBatch INSTANCE = new DrawBatch();

    public static DrawBatch instance() {
        return INSTANCE;
    }

    public void flush() {
    }
}
