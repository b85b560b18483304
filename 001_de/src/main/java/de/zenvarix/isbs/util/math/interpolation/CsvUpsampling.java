/*
 * Upsamples one column of a delimited text file by an integer factor and treats the series as
 * cyclic. resample skips leading lines that start with '#' or a double quote. For each consecutive
 * pair of values it writes factor evenly spaced points from the earlier value toward the later
 * one, excluding the later value, and it ends with the segment from the last value back to the
 * first.
 */
package de.zenvarix.isbs.util.math.interpolation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

public class CsvUpsampling {

    private CsvUpsampling() {
    }

    public static void resample(File inFile, File outFile, final int factor,
            final int selectedColumn, String fieldSep) throws IOException {
        final Pattern splitPattern = Pattern.compile(Pattern.quote(fieldSep));

        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            in = new BufferedReader(new FileReader(inFile));
            out = new BufferedWriter(new FileWriter(outFile));
            String line = null;
            // skip comment and header lines
            do {
                line = in.readLine();
                // Input with no data line leaves an empty output file, which was already created.
                if (line == null) {
                    return;
                }
                final String s = line.trim();
                if (!s.startsWith("#") && !s.startsWith("\"")) {
                    break;
                }
            }
            while (true);
            String[] t = splitPattern.split(line, -2);
            double firstValue = Double.parseDouble(t[selectedColumn]);
            double previousValue = firstValue;
            while (null != (line = in.readLine())) {
                t = splitPattern.split(line, -2);
                double currentValue = Double.parseDouble(t[selectedColumn]);
                // A factor of 0 or less writes nothing.
                for (int j = 0; j < factor; ++j) {
                    double m = ((currentValue - previousValue) / factor);
                    double val = previousValue + j * m;
                    // Example: factor 4 with values 0 then 8 writes 0, 2, 4, 6; the closing
                    // segment then writes 8, 6, 4, 2, so the output has factor times the number of
                    // data lines.
                    out.append(Float.toString((float) val));
                    out.newLine();
                }
                previousValue = currentValue;
            }
            // close the cycle back to the first value
            for (int j = 0; j < factor; ++j) {
                double m = ((firstValue - previousValue) / factor);
                double val = previousValue + j * m;
                out.append(Float.toString((float) val));
                out.newLine();
            }
            out.close(); // Fehler beim Schreiben melden
        }
        finally {
            // Catching Exception also absorbs the NullPointerException when a stream was never
            // opened.
            try {
                out.close();
            }
            catch (Exception ex) {
            }
            try {
                in.close();
            }
            catch (Exception ex1) {
            }
        }
    }
}
