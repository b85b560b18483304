package de.zenvarix.isbs.lea.scene.output;

/**
 * Interface für ein Objekte, welches die Berechnungsergebnisse (aka
 * {@link OutputPointResults}) innerhalb bestimmter Ausgabepunkt verarbeitet.
 * 
 */
public interface OutputPointValueWriter {

    void write(OutputPointResults value);
    void close();
    void writeHeader();
    boolean hasWarnings();
    /**
     * Both writers return the distinct nonzero error codes seen by write(), in ascending order.
     */
    Integer[] getWarnings();
}
