package de.valvalin.swing.worker;

public interface Cancelable {
    /**
     * Cancels the work. It is the responsibility of the implementing Class to react on this method 
     */
    void cancel();
    
    /**
     * Cancellation is cooperative: cancel() only records the request, so the work must poll this.
     */
    boolean hasReceivedCancelCommand();
}
