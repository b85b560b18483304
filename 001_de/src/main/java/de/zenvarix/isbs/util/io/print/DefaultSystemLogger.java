/*
 * Logger writing normal output to System.out, and errors and debug text to System.err, through
 * auto-flushing PrintWriters; close does nothing, leaving the standard streams open.
 */
package de.zenvarix.isbs.util.io.print;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class DefaultSystemLogger extends AbstractLogger {

    private final PrintWriter log_out = new PrintWriter(new OutputStreamWriter(System.out), true);
    private final PrintWriter log_err = new PrintWriter(new OutputStreamWriter(System.err), true);

    @Override
    public final PrintWriter out() {
        return this.log_out;
    }

    @Override
    public final PrintWriter err() {
        return this.log_err;
    }

    @Override
    public final void close() {
    }

}
