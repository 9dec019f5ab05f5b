/*
 * A no-argument callback the host implements to act when back navigation runs out.
 */
package com.evtanix.znkflib;

/**
 * Told when the chat view has nothing left to go back to.
 */
public interface IGoBackListener {
    void gobackAction();
}
