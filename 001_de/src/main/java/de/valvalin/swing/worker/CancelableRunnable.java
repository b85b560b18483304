/*
 * Base for runnables whose run code polls a volatile flag that cancel sets and nothing in this
 * class ever clears.
 */
package de.valvalin.swing.worker;

public abstract class CancelableRunnable implements Runnable, Cancelable {
    
    private volatile boolean hasReceivedCancelCommand = false;

    @Override
    public void cancel() {
        this.hasReceivedCancelCommand = true;
    }

    @Override
    public final boolean hasReceivedCancelCommand() {
        return this.hasReceivedCancelCommand;
    }    
}
