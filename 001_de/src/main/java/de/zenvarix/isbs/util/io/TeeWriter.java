/*
 * Writer that forwards each write, flush and close to every writer in a set. Each operation is
 * attempted on all writers even if some throw; afterwards only the last IOException caught is
 * rethrown, so earlier exceptions are not reported.
 */
package de.zenvarix.isbs.util.io;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;

/**
 * Forwards everything to all registered writers.
 */
public class TeeWriter extends Writer {

    /**
     * A HashSet, so adding the same writer twice registers it once and the forwarding order is
     * unspecified; with no writers every operation does nothing.
     */
    private final HashSet<Writer> writers = new HashSet<Writer>();

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        IOException lastEx = null;
        for (Writer w : writers) {
            try {
                w.write(cbuf, off, len);
            } catch (IOException ex) {
                lastEx = ex;
            }
        }
        if (lastEx != null) {
            throw lastEx;
        }
    }

    @Override
    public void flush() throws IOException {
        IOException lastEx = null;
        for (Writer w : writers) {
            try {
                w.flush();
            } catch (IOException ex) {
                lastEx = ex;
            }
        }
        if (lastEx != null) {
            throw lastEx;
        }
    }

    @Override
    public void close() throws IOException {
        IOException lastEx = null;
        for (Writer w : writers) {
            try {
                w.close();
            } catch (IOException ex) {
                lastEx = ex;
            }
        }
        if (lastEx != null) {
            throw lastEx;
        }
    }

    public void addWriter(Writer w) {
        writers.add(w);
    }

    public void removeWriter(Writer w) {
        writers.remove(w);
    }
}
