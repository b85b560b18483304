/*
 * Splits selected columns of a delimited text file into one output file per column, one value per
 * line, and fills empty fields by linear interpolation. interpolateFile skips skipNFields leading
 * fields of each line and hands every following field to that column's CsvInterpolation instance,
 * which owns the writer, the last value and a gap counter. A number goes to print and an empty
 * field to skip. After the last line, checkDone rejects columns that end in gaps, and finally
 * closes every writer.
 */
package de.zenvarix.isbs.util.math.interpolation;

import de.valvalin.swing.worker.Cancelable;
import de.valvalin.swing.worker.HasBeenCanceledException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

public class CsvInterpolation {

    public static void interpolateFile(File fIn, File[] fOut, int maxGap,
            String fieldSep, int skipNFields, Cancelable cancelable) throws FileNotFoundException, IOException,
            InterpolationException, HasBeenCanceledException {
        final Pattern splitPattern = Pattern.compile(Pattern.quote(fieldSep));

        BufferedReader in = null;
        CsvInterpolation[] wOut = null;
        try {
            final int numberOfFields = fOut.length;
            // If a constructor throws, the later slots stay null, which the finally block allows
            // for.
            wOut = new CsvInterpolation[numberOfFields];
            for (int i = 0; i < numberOfFields; ++i) {
                wOut[i] = new CsvInterpolation(fOut[i], maxGap);
            }

            in = new BufferedReader(new FileReader(fIn));
            String line;
            while (null != (line = in.readLine())) {

                // Checked once per line; output files written so far remain on disk, partly
                // filled.
                if (cancelable.hasReceivedCancelCommand()) {
                    //close the input and abort
                    in.close();
                    throw new HasBeenCanceledException();
                }

                // A negative limit keeps trailing empty strings, so empty fields at the end of the
                // line still count and reach skip.
                final String[] x = splitPattern.split(line, -2);
                if (x.length < numberOfFields + skipNFields) {
                    throw new InterpolationException("\nFehler in Datei " + fIn.getAbsolutePath()
                            + "\n " + (numberOfFields + skipNFields) + " Felder erwartet, " + x.length + " gefunden."
                            + " Zeile:\n'" + line + "'");
                }

                for (int i = 0; i < numberOfFields; ++i) {
                    final String item = x[i + skipNFields];

                    // Only an exactly empty field counts as a gap; a field of only spaces goes to
                    // parseDouble and is rejected there.
                    if (item.isEmpty()) {
                        wOut[i].skip();
                    }
                    else {
                        final double val;
                        try {
                            val = Double.parseDouble(item);
                        }
                        catch (NumberFormatException ex) {
                            throw new InterpolationException("\nFehler in Datei " + fIn.getAbsolutePath()
                                    + "\n Zeile:\n'" + line + "'" + "\n Number Format:" + ex);
                        }
                        wOut[i].print(val);
                    }
                }
            }

            // Every column is checked before failing, so the message lists all columns that end in
            // a gap.
            StringBuilder failed = new StringBuilder();
            for (final CsvInterpolation writer : wOut) {
                try {
                    writer.checkDone();
                }
                catch (InterpolationException ex) {
                    failed.append("\n").append(ex.toString());
                }
            }

            if (failed.length() > 0) {
                throw new InterpolationException(failed.toString());
            }

            // Fehler beim Schreiben der Ausgabedateien melden
            for (final CsvInterpolation writer : wOut) {
                // Closing here lets a write or flush IOException propagate; the second close in
                // finally then has no effect.
                writer.out.close();
            }
        }
        finally {
            //ordnungsgemäß schließen um Ressourcen freizugeben
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
            if (wOut != null) {
                for (final CsvInterpolation writer : wOut) {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        }

    }
    private final BufferedWriter out;
    private final int maxGap;
    private double lastValue;
    /**
     * 0 means no value yet, 1 means the previous line had a value, and k above 1 means k - 1 empty
     * fields since the last value.
     */
    private int gap;
    private final File fOut;

    private CsvInterpolation(File fOut, int maxGap) throws IOException {
        this.fOut = fOut;
        this.out = new BufferedWriter(new FileWriter(fOut));
        this.maxGap = maxGap;
        this.lastValue = 0;
        this.gap = 0;
    }

    /**
     * Writes gap - 1 interpolated points and then nextValue, all narrowed to float text. Example:
     * lastValue 2, gap 3 and nextValue 8 give m 2 and write 4, 6, 8. For gap 0 or 1 the loop does
     * not run, so the division at the start has no effect.
     */
    private void print(double nextValue) throws IOException {

        // 3 Fälle: gap=0 (Anfang), gap z.B. 3 (fehlende Punkte), 4, gap=1 Datenpunkt vorhanden
        double m = (nextValue - lastValue) / gap;

        // ersten Wert nicht ausgeben
        for (int i = 0; i < gap - 1; ++i) {
            final double val = lastValue + (i + 1) * m;
            this.out.write(Float.toString((float) val));
            this.out.write('\n');
        }

        // aktuellen Wert ausgeben
        this.out.write(Float.toString((float) nextValue));
        this.out.write('\n');

        this.gap = 1;
        this.lastValue = nextValue;
    }

    // Null-Daten erkannt:
    private void skip() throws InterpolationException {

        // A column whose first field is empty has no left value to interpolate from.
        if (this.gap == 0) {
            throw new FirstValueMissingInterpolationException("\nDatei " + fOut.getAbsolutePath() + ":\n"
                    + "Interpolation nicht moeglich. Kein Anfangswert vorhanden.");
        }

        // Example with maxGap 3: after a value gap is 1, the first empty field makes it 2, the
        // second makes it 3, and a third throws, so at most maxGap - 1 consecutive empty fields
        // pass.
        if (this.gap >= maxGap) {
            throw new RangeExceededInterpolationException("\nDatei " + fOut.getAbsolutePath() + ":\n"
                    + "Maximal erlaubter Interpolationsbereich ueberschritten: " + gap + " Datensaetze.");
        }

        gap++;

    }

    private void close() {
        try {
            out.flush();
        }
        catch (Exception e) {
        }
        try {
            out.close();
        }
        catch (Exception e) {
        }
    }

    private void checkDone() throws InterpolationException {

        // Trailing empty fields have no right value. Gap 0 passes, as it does for an input file
        // with no lines.
        if (gap > 1) {
            throw new LastValueMissingInterpolationException("\nDatei " + fOut.getAbsolutePath() + ":\n"
                    + "Abschluss nicht moeglich: Kein letzter Wert vorhanden.");
        }
    }

    public static class LastValueMissingInterpolationException extends InterpolationException {

        public LastValueMissingInterpolationException(String s) {
            super(s);
        }
    }

    public static class FirstValueMissingInterpolationException extends InterpolationException {

        public FirstValueMissingInterpolationException(String s) {
            super(s);
        }
    }

    public static class RangeExceededInterpolationException extends InterpolationException {

        public RangeExceededInterpolationException(String s) {
            super(s);
        }
    }
}
