package de.zenvarix.isbs.netbeans.ruehrer.device;

import java.util.EventListener;

/**
 * An event listener that listens to connect/disconnect events
 * @see Stirrer
 */
public interface ConnectionStateListener extends EventListener {
    /**
     * Called when the connection state was changed
     * @param newState new connection state
     */
    public void stateChanged(boolean newState);
}
