/*
 * Iterator counterpart whose methods may throw checked IOIteratorException, plus a close method.
 */
package de.zenvarix.isbs.util.io;

import java.util.NoSuchElementException;

public interface IOIterator<E> {
    boolean hasNext() throws IOIteratorException;
    E next() throws IOIteratorException, NoSuchElementException;
    void remove() throws IOIteratorException;
    void close();
}
