/*
 * Checked exception for rejected arguments, offering message, message-with-cause and cause-only
 * constructors.
 */
package de.zenvarix.isbs.exceptions;

public class InvalidArgumentsException extends Exception {
    public InvalidArgumentsException(String s) {
        super(s);
    }

    public InvalidArgumentsException(String s, Throwable ex) {
        super(s, ex);
    }

    public InvalidArgumentsException(Throwable ex) {
        super(ex);
    }
}
