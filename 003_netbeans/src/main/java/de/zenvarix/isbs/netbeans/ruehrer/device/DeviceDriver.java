package de.zenvarix.isbs.netbeans.ruehrer.device;

/**
 * Common interface that should be implemented by all drivers that shall be used by {@link Value} objects as
 * implemented in the {@link Stirrer} class.
 * @see Value
 */
public interface DeviceDriver {
    /**
     * Called when the driver should send a command to the device
     * @param cmd command to send
     */
    public void send(String cmd);
    /**
     * Called when the device attempts to read the answer of a preceding command
     * @see #send(java.lang.String) 
     * @return the answer
     */
    public String read();
}
