package de.zenvarix.isbs.netbeans.ruehrer.device;

/**
 * Common interface that should be implemented by all classes that wish to interpret the returned value of a device as object of the specified class.
 * @see Value
 * @param <T> wanted class of the interpreted value 
 */
public interface ValueParser<T> {
    /**
     * Should parse <code>value</code> and return the interpreted value.<p/>
     * @param value value as returned by the device
     * @return interpreted value
     */
    public T parse(String value);
}
