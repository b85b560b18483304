/*
 * A Cancelable that ignores cancel requests and always reports none received.
 */
package de.valvalin.swing.worker;

public final class CancelableDummy implements Cancelable {

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public boolean hasReceivedCancelCommand() {
        return false;
    }
    
}
