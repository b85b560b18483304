/*
 * Writes computed output-point results as one delimited text row per point, with a matching header
 * row, and records every nonzero error code it sees. Text columns are wrapped in double quotes,
 * numeric columns are written bare, and all fields are tab-separated. Each row is assembled
 * privately and printed under a lock on the writer, and the set of error codes is guarded in the
 * same way, so rows from concurrent callers stay whole.
 */
package de.zenvarix.isbs.lea.scene.output;

import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.OutputPoint;
import de.zenvarix.isbs.lea.scene.OutputPointDefinition;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

public class CSVOutput implements OutputPointValueWriter {

    private final PrintWriter out;
    private final char fieldSeperator;
    private final char stringSeperator;
    /**
     * Distinct nonzero error codes from all rows written so far, reported through hasWarnings and
     * getWarnings.
     */
    private final HashSet<Integer> warnings;
    public static final char DEFAULT_STRING_SEPERATOR = '"';
    public static final char DEFAULT_FIELD_SEPERATOR = '\t';

    public CSVOutput(PrintWriter out) {
        this.out = out;
        this.fieldSeperator = DEFAULT_FIELD_SEPERATOR;
        this.stringSeperator = DEFAULT_STRING_SEPERATOR;
        warnings = new HashSet<>();
    }
    /**
     * The column order must match the append order in write: 6 point columns, 3 displacement, 6
     * stress, 6 principal stress values, 6 strain, 6 principal strain values, then 3 diagnostics,
     * for 36 in all.
     */
    public static final String[] FIELDS = {
        "StructId", "OutPoint", "x", "y", "z", "Layer",
        "dispX", "dispY", "dispZ",
        "stressXX", "stressYY", "stressZZ", "stressXY",
        "stressYZ", "stressZX", "stress1", "stress2", "stress3",
        "tau1", "tau2", "tau3",
        "strainXX", "strainYY", "strainZZ", "strainXY",
        "strainYZ", "strainZX", "strain1", "strain2", "strain3",
        "gamma1", "gamma2", "gamma3",
        "lastM", "relErr", "errCode"};

    private String makeHeader() {
        StringBuilder buf = new StringBuilder();
        // Index of the last name, which gets no trailing separator, so the header reads
        // "StructId", tab, "OutPoint", tab, and so on, ending with "errCode".
        int LL = FIELDS.length - 1;
        for (int i = 0; i < LL; i++) {
            buf.append(stringSeperator);
            buf.append(FIELDS[i]);
            buf.append(stringSeperator);
            buf.append(fieldSeperator);
        }
        buf.append(stringSeperator);
        buf.append(FIELDS[LL]);
        buf.append(stringSeperator);
        return buf.toString();
    }

    @Override
    public void write(OutputPointResults v) {
        final OutputPoint p = v.outputPoint;
        final OutputPointDefinition pD = p.outputPointDefinition;
        Layer layer = p.associatedLayer;
        StringBuilder buf = new StringBuilder();
        //  "StructId", "OutPoint", "x", "y", "z", "Layer", "dispX", "dispY", "dispZ",
        buf.append(stringSeperator);
        buf.append(layer.getParent().structureId);
        buf.append(stringSeperator);
        buf.append(fieldSeperator);
        buf.append(stringSeperator);
        buf.append(pD.name);
        buf.append(stringSeperator);
        buf.append(fieldSeperator);
        buf.append(pD.x);
        buf.append(fieldSeperator);
        buf.append(pD.y);
        buf.append(fieldSeperator);
        buf.append(pD.z);
        buf.append(fieldSeperator);
        buf.append(stringSeperator);
        buf.append(layer.getName());
        buf.append(stringSeperator);
        buf.append(fieldSeperator);
        buf.append(v.getDisplacement().toCSVString(fieldSeperator));
        buf.append(fieldSeperator);
        buf.append(v.getStress().toCSVString(fieldSeperator));
        buf.append(fieldSeperator);
        buf.append(v.getPrincipalStress().toCSVString(fieldSeperator));
        buf.append(fieldSeperator);
        // The strain and principal getters compute and cache their values on v and lock it, so any
        // later plusEquals on the same results throws.
        buf.append(v.getStrain().toCSVString(fieldSeperator));
        buf.append(fieldSeperator);
        buf.append(v.getPrincipalStrain().toCSVString(fieldSeperator));
        buf.append(fieldSeperator);
        buf.append(v.getLastM());
        buf.append(fieldSeperator);
        buf.append(v.getMaxRelErr());
        buf.append(fieldSeperator);
        final int errorCode = v.getMaxErrorCode();
        // A code of zero means no error and is not recorded.
        if(errorCode != 0)
            synchronized (warnings) {
                warnings.add(errorCode);
            }
        buf.append(errorCode);
        // The line is finished before the lock is taken, so the lock covers only the print.
        final String s = buf.toString();
        synchronized (out) {
            out.println(s);
        }
    }

    @Override
    public void close() {
        out.flush();
        out.close();
    }

    @Override
    public void writeHeader() {
        // Printed without a lock, so it comes before the rows only if it is called before the
        // first write.
        out.println(makeHeader());
    }

    @Override
    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    @Override
    public Integer[] getWarnings() {
        // Returns a copy of the set sorted ascending, with repeated codes appearing once.
        Integer[] result = warnings.toArray(new Integer[0]);
        Arrays.sort(result);
        return result;
    }
}
