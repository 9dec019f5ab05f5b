/*
 * A no-argument callback; the host itself opens the chat when it fires.
 */
package com.evtanix.znkflib;

/**
 * Host callback run after a shake, to open the chat.
 */
public interface IRockListener {
    void onEntryZnkf();
}
