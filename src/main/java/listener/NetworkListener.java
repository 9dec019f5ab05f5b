/*
 * Two callbacks: one when the network connects and one when it drops.
 */
package listener;

/**
 * 网络状态监听
 */
public interface NetworkListener {

    void onNetworkConnected();

    void onNetworkDisconnected();
}
