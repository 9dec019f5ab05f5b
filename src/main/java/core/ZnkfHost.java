/*
 * One method through which the hosting screen is told to close.
 */
package core;

/**
 * The screen that hosts the chat view, kept in AppConfig so it can be closed from outside.
 */
public interface ZnkfHost {
    void closeView();
}
