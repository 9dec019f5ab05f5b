/*
 * blockNotice is true when the page turns notices off, and false when it turns them back on.
 */
package com.evtanix.znkflib;

/**
 * Host callback told when the page turns shake notices off or on.
 */
public interface IRockStatusListener {
    void onRockStatus(boolean blockNotice);
}
