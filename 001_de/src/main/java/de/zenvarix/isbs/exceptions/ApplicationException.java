/*
 * Checked exception with private constructors, so only its two nested subclasses can be
 * instantiated: one for known errors, one for unexpected errors. Callers can catch the base type
 * to handle both.
 */
package de.zenvarix.isbs.exceptions;

public class ApplicationException extends Exception {
    
    private ApplicationException(String string) {
        super(string);
    }

    private ApplicationException(String msg, Throwable ex) {
        super(msg, ex);
    }
    
    
    public static class KnownApplicationException extends ApplicationException {
        public KnownApplicationException(String msg, Throwable ex) {
            super(msg, ex);
        }

        public KnownApplicationException(String msg) {
            super(msg);
        }
    }
    
    public static class UnexpectedApplicationException extends ApplicationException {
        public UnexpectedApplicationException(String msg, Throwable ex) {
            super(msg, ex);
        }

        /**
         * Wraps only a cause, under a fixed generic message.
         */
        public UnexpectedApplicationException(Throwable ex) {
            super("Unerwarteter Fehler.", ex);
        }
    }
}
