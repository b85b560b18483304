/*
 * Logger whose out and err both return one auto-flushing writer on System.err, so every message,
 * timestamped or not, lands there; close does nothing.
 */
package de.zenvarix.isbs.util.io.print;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * All log-messages will be written to System.err
 */
public class SystemLoggerOut2Err extends AbstractLogger {

    private final PrintWriter log_err = new PrintWriter(new OutputStreamWriter(System.err), true);

    @Override
    public final PrintWriter out() {
        return this.log_err;
    }

    @Override
    public final PrintWriter err() {
        return this.log_err;
    }

    @Override
    public final void close() {
    }
}
