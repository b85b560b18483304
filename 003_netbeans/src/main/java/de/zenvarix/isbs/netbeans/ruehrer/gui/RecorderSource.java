package de.zenvarix.isbs.netbeans.ruehrer.gui;

import de.zenvarix.isbs.netbeans.ruehrer.device.Value;

/**
 * Liefert die Werte, die der {@link DataRecorder} je Intervall aufzeichnet.
 */
public interface RecorderSource {
    /**
     * @return die aufzuzeichnenden Werte in der Reihenfolge der Spalten
     */
    public Value[] getValues();
}
