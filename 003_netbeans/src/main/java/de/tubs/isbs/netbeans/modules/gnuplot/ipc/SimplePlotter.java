package de.tubs.isbs.netbeans.modules.gnuplot.ipc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Ein gnuplot-Prozess, dem Befehle über seine Standardeingabe geschickt werden.
 * Er wird beim ersten Befehl gestartet und läuft (mit seinem Plotfenster) bis {@link #close()}.
 */
public class SimplePlotter {

    private final File gnuplotDirectory;
    private Process process;
    private Writer in;

    /**
     * @param gnuplotDirectory Verzeichnis, in dem das Programm gnuplot liegt
     */
    public SimplePlotter(File gnuplotDirectory) {
        this.gnuplotDirectory = gnuplotDirectory;
    }

    /** Schickt einen Befehl an gnuplot, startet gnuplot wenn nötig. */
    public synchronized void send(String command) throws IOException {
        // gnuplot is started again if it has exited, so a command never goes to a process that has
        // ended.
        if (process == null || !process.isAlive()) {
            ProcessBuilder pb = new ProcessBuilder(new File(gnuplotDirectory, "gnuplot").getPath());
            // Output is discarded so a full pipe cannot stall gnuplot; errors go to this JVM's
            // stderr.
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            process = pb.start();
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        }
        // Every command ends with a newline; flush makes gnuplot see it now rather than when the
        // buffer fills.
        in.write(command + "\n");
        in.flush();
    }

    /** Beendet gnuplot und schließt damit das Plotfenster. */
    public synchronized void close() {
        if (process != null) {
            try {
                in.close(); // gnuplot endet am Ende seiner Eingabe
            } catch (IOException ex) {
                // gnuplot ist schon beendet
            }
            // destroy covers the case where gnuplot does not end at EOF; the null makes the next
            // send start a new process.
            process.destroy();
            process = null;
        }
    }
}
