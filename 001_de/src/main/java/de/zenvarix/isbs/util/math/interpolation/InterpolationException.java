/*
 * Checked exception for failures of the array and CSV gap-filling routines, carrying a message, a
 * cause, or both.
 */
package de.zenvarix.isbs.util.math.interpolation;

public class InterpolationException extends Exception {

    public InterpolationException(String message) {
        super(message);
    }

    public InterpolationException(Throwable ex) {
        super(ex);
    }

    public InterpolationException(String message, Throwable ex) {
        super(message, ex);
    }
}
