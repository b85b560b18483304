/*
 * Base logger that implements the Loggable message methods on top of the out and err writers
 * supplied by subclasses. debug and nowDebug write to err only while the flag set by
 * setDebuggingEnabled is on. The now variants prefix the message with the current time from
 * DateUtil.iso and a colon.
 */
package de.zenvarix.isbs.util.io.print;

import de.valvalin.DateUtil;

import java.io.PrintWriter;
import java.util.Date;

public abstract class AbstractLogger implements Loggable {

    private boolean debuggingEnabled = false;

    @Override
    public final void debug(String msg) {
        if (this.debuggingEnabled) {
            this.err().println(msg);
        }
    }

    @Override
    public final void setDebuggingEnabled(boolean enabled) {
        this.debuggingEnabled = enabled;
    }

    @Override
    public final void now(String msg) {
        synchronized (out()) {
            now_(out(), msg);
        }
    }
    
    private void now_(PrintWriter writer, String msg) {
        Date now = new Date();
        String message = DateUtil.iso(now) + ": " + msg;
        writer.println(message);
    }

    @Override
    public final void nowDebug(String msg) {
        if (this.debuggingEnabled) {
            now_(err(), msg);
        }
    }

    @Override
    public final void nowErr(String msg) {
        now_(err(), msg);
    }    
}
