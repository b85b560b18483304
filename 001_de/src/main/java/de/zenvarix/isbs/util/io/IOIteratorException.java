/*
 * Checked exception raised by IOIterator methods, with the four usual constructor forms: none,
 * message, message with cause, and cause.
 */
package de.zenvarix.isbs.util.io;

public class IOIteratorException extends Exception {

    public IOIteratorException() {
        super();
    }

    public IOIteratorException(String message) {
        super(message);
    }

    public IOIteratorException(String message, Throwable cause) {
        super(message, cause);
    }

    public IOIteratorException(Throwable cause) {
        super(cause);
    }

}
