/*
 * Source of IOIterator instances; creating one may itself throw IOIteratorException.
 */
package de.zenvarix.isbs.util.io;

public interface IterableIO {
    IOIterator iterator() throws IOIteratorException;
}
