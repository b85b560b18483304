package de.zenvarix.isbs.util.io.print;

import java.io.PrintWriter;

public interface Loggable {
    /**
     * AbstractLogger.now() synchronizes on this, so it should return the same writer every time.
     */
    PrintWriter out();
    PrintWriter err();

    /**
     * Logs a debug-message, if the debugging is activated (see {@link #setDebuggingEnabled(boolean)}).
     * @param msg
     */
    void debug(String msg);

    /**
     * Logs _always_ a message with the current date and time.
     * @param msg
     */
    void now(String msg);
    /**
     * Logs a debug-message with the current date and time, if the debugging is activated (see {@link #setDebuggingEnabled(boolean)}).
     * @param msg
     */
    void nowDebug(String msg);
    /**
     * Always logs with date and time to err(), whatever the debugging flag says.
     */
    void nowErr(String msg);
    void setDebuggingEnabled(boolean enabled);
    void close();
}
