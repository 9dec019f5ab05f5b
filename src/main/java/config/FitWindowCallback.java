/*
 * Single callback method that takes no arguments and returns nothing.
 */
package config;

/**
 * Implemented by the chat activity; the chat view calls it to fit the window to the status bar.
 */
public interface FitWindowCallback {
    void setFitSystemWindow();
}
