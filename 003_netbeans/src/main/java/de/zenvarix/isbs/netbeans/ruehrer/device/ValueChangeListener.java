package de.zenvarix.isbs.netbeans.ruehrer.device;

import java.util.EventListener;

/**
 * An event listener that listens to value change events in {@link Value} objects
 * @see Value
 */
public interface ValueChangeListener extends EventListener {
    /**
     * Called when the cached value in <code>sender</code> was changed
     * @param sender object that sent the notification
     */
    public void valueChanged(Value sender);
}
