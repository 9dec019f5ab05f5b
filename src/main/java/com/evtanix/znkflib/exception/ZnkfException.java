/*
 * Unchecked, so callers need not declare or catch it; it carries only a message.
 */
package com.evtanix.znkflib.exception;

/**
 * Thrown when the SDK is used wrongly, e.g. started before init or given a missing argument.
 */
public class ZnkfException extends RuntimeException {

    public ZnkfException(String message) {
        super(message);
    }
}
