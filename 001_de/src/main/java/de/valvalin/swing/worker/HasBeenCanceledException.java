/*
 * Checked exception signalling canceled work; the no-argument constructor supplies a fixed default
 * message.
 */
package de.valvalin.swing.worker;

public class HasBeenCanceledException extends Exception {

    public HasBeenCanceledException(String message) {
        super(message);
    }

    public HasBeenCanceledException() {
        this("Abgebrochen.");
    }
}
