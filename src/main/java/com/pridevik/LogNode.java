package com.pridevik;

/**
 * A simple interface for loggers.
 */
public interface LogNode {
    /**
     * Called for each forwarded message. tag and tr may be null.
     */
    void println(int priority, String tag, String message, Throwable tr);
}
