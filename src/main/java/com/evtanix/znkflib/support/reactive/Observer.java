/*
 * Gives Observable sources two callbacks; fail carries only a message string, not the exception.
 */
package com.evtanix.znkflib.support.reactive;

/**
 * Receives the one value, or the failure, of an {@link Observable}.
 */
public interface Observer<T> {

    void success(T value);

    void fail(String message);
}
