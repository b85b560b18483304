/*
 * Turns a text stream into a sequence of Scene objects, one per call to next. Each scene is read
 * in a fixed order: output-point definitions, then load definitions, then a structure definition.
 * The two fixed flags make the first two lists be read only once and then reused with every later
 * structure. Input-content errors reported as InvalidArgumentsException come out as
 * KnownSceneReaderException, and I/O failures come out as SceneReaderException with the cause
 * attached. A part that is missing ends the sequence with null.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.exceptions.InvalidArgumentsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SceneReader {

    /**
     * When true, output points are read only on the first call, and that same list goes into every
     * later scene.
     */
    private final boolean fixedOutputPointsList;
    private final boolean fixedLoadsList;
    private final BufferedReader fin;
    private ArrayList<OutputPointDefinition> currentOutputPointsDef = null;
    private ArrayList<LoadDefinition> currentLoadsDef = null;
    private int counter = 0;

    public SceneReader(BufferedReader in, boolean fixedOutputPointsList, boolean fixedLoadsList) {
        fin = in;
        this.fixedOutputPointsList = fixedOutputPointsList;
        this.fixedLoadsList = fixedLoadsList;
        counter = 0;
    }

    public SceneReader(BufferedReader in) throws SceneReaderException {
        this(in, false, false);
    }

    public SceneReader() throws SceneReaderException {
        this(new BufferedReader(new InputStreamReader(System.in)));
    }
    
    /**
     * Synchronized so that the three parts of one scene are read together and the counter stays in
     * step when several threads pull scenes from one reader.
     */
    public synchronized Scene next() throws KnownSceneReaderException, SceneReaderException {
        Scene scene = loadNextScene();
        if(scene != null)
            counter++;
        return scene;
    }

    private Scene loadNextScene()
            throws KnownSceneReaderException, SceneReaderException {
        StructureDefinition structureDef;

        // The list is read either when it is not fixed or when it is fixed but has not been read
        // yet, as on the first call.
        if (!fixedOutputPointsList || currentOutputPointsDef == null) {
            try {
                currentOutputPointsDef = OutputPointDefinition.readFromBufferedReader(fin);
            } catch (InvalidArgumentsException ex) {
                throw new KnownSceneReaderException("Error loading output points.\n" + ex.getLocalizedMessage());
            } catch (IOException ex) {
                throw new SceneReaderException("Error loading output points.", ex);
            }
        }
        if (!fixedLoadsList || currentLoadsDef == null) {
            try {
                currentLoadsDef = LoadDefinition.readFromBufferedReader(fin);
            } catch (IOException ex) {
                throw new SceneReaderException("Error loading loads.", ex);
            } catch (InvalidArgumentsException ex) {
                throw new KnownSceneReaderException("Error loading loads.\n" + ex.getLocalizedMessage());
            }
        }
        try {
            structureDef = StructureDefinition.readFromBufferedReader(fin);
        } catch (IOException ex) {
            throw new SceneReaderException("Error loading structure", ex);
        } catch (InvalidArgumentsException ex) {
            throw new KnownSceneReaderException("Error loading structure.\n" + ex.getLocalizedMessage());
        }
        Scene result;
        // Any missing part yields null; for example, with fixed lists already held, a stream that
        // has no further 'struct' block still ends the sequence.
        if (currentOutputPointsDef == null || currentLoadsDef == null || structureDef == null) {
            result = null; //end of file reached
        } else {
            result = new Scene(structureDef, currentLoadsDef, currentOutputPointsDef);
        }
        return result;
    }

    /**
     * An IOException on close is swallowed, so callers need not handle it.
     */
    public void close() {
        try {
            fin.close();
        } catch (IOException e) {
            //ignore
        }
    }

    public static class SceneReaderException extends Exception {

        private SceneReaderException(String msg) {
            super(msg);
        }

        private SceneReaderException(String msg, Throwable ex) {
            super(msg, ex);
        }
    }

    /**
     * Subclass for errors in the input content, carrying only message text, so that callers can
     * catch it apart from I/O failures.
     */
    public static class KnownSceneReaderException extends SceneReaderException {

        private KnownSceneReaderException(String msg) {
            super(msg);
        }
    }

    public int getCounter() {
        return counter;
    }
}
