/*
 * One method, with no arguments and no result, for the host to implement.
 */
package config;

/**
 * Host callback for the chat page closing, set through ZnkfConfig.setCloseListener.
 */
public interface ICloseListener {
    void onClose();
}
