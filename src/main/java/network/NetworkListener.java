/*
 * Two callbacks: one when the connection is lost and one when it comes back.
 */
package network;

/**
 * Changes of the device's network connection.
 */
public interface NetworkListener {
    void onDisconnected();

    void onConnected();
}
