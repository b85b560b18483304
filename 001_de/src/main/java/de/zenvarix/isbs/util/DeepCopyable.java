package de.zenvarix.isbs.util;

/**
 * This interface provides the DeepCopy function signature.
 * If the class is Immutable, return this.
 * If the class isn't Immutable, return a deep copy of it 
 * (every Object variable has to return a deep copy too!).
 * @param <T> the class to deep copy
 */
public interface DeepCopyable<T> {
    /**
     * Callers must not assume a new object, because immutable types return this.
     */
    T deepCopy();
}
