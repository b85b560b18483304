/*
 * Single-method contract taking a message as a variable list of objects.
 */
package de.zenvarix.isbs.util.io.print;

public interface MessageOutput {
    void say(Object... args);
}
