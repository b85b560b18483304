package de.zenvarix.isbs.netbeans.ruehrer.gui;

import de.zenvarix.isbs.netbeans.ruehrer.device.Value;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.Timer;

/**
 * Zeichnet die Werte einer {@link RecorderSource} in einer Textdatei auf: je Intervall eine Zeile
 * <pre>Datum Zeit Wert1 Wert2 ...</pre> (Werte durch Tabulator getrennt), solange die Aufzeichnung
 * eingeschaltet ist. Die Werte werden vor jeder Zeile vom Gerät gelesen.
 */
public class DataRecorder {

    /** Voreingestelltes Aufzeichnungsintervall (in ms). */
    public static final int DEFAULT_TIMER_DELAY = 1000;

    /**
     * SimpleDateFormat is not thread-safe; record() is called by the Swing Timer on the event
     * dispatch thread.
     */
    private static final SimpleDateFormat LINE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Timer timer;
    private final HashSet<DataRecorderListener> listeners = new HashSet<>();
    private RecorderSource source;
    private File outputFile;
    private PrintWriter out;
    private boolean recording;
    private long recordingStart;
    private int lineCount;

    public DataRecorder() {
        timer = new Timer(DEFAULT_TIMER_DELAY, ev -> record());
        // If the EDT is busy, queued ticks merge into one, so lines may be further apart than the
        // delay but never come in bursts.
        timer.setCoalesce(true);
    }

    public void setSource(RecorderSource source) {
        this.source = source;
    }

    public void setTimerDelay(int millis) {
        timer.setDelay(millis);
    }

    /**
     * Öffnet die Ausgabedatei (es wird angehängt) und schreibt bei einer leeren Datei die Kopfzeile.
     * @param file die neue Ausgabedatei oder <code>null</code>, um die Ausgabe zu schließen
     */
    public void setOutputFile(File file) throws OutputFileException {
        // lineCount counts lines in the current file only and restarts at 0 even when appending to
        // a file that has content.
        if (out != null) {
            out.close();
        }
        out = null;
        outputFile = null;
        lineCount = 0;
        if (file == null) {
            // Without an output file, recording is switched off.
            setRecordingEnabled(false);
            return;
        }
        try {
            // Checked before opening: a file that does not exist also reports length 0, so it gets
            // the header too.
            boolean empty = file.length() == 0;
            out = new PrintWriter(new FileWriter(file, true));
            outputFile = file;
            if (empty) {
                StringBuilder buf = new StringBuilder("# Datum Zeit");
                // The header columns must follow the same order that record() writes values in;
                // without a source, only "# Datum Zeit" is written.
                if (source != null) {
                    for (Value v : source.getValues()) {
                        buf.append('\t').append(v.getCsvHeader());
                    }
                }
                out.println(buf);
                out.flush();
            }
        } catch (IOException ex) {
            // After a failure, out is null and recording is off.
            setRecordingEnabled(false);
            throw new OutputFileException("Ausgabedatei kann nicht geschrieben werden: " + file, ex);
        } finally {
            // In finally, so listeners see the new state after success, after null and after
            // failure.
            fireEvent();
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    /** Schaltet die Aufzeichnung ein (nur mit Ausgabedatei) oder aus. */
    public void setRecordingEnabled(boolean enabled) {
        // Enabling without an open output file leaves recording off.
        boolean rec = enabled && out != null;
        // The start time and timer are set only on the switch from off to on; enabling again keeps
        // the running duration.
        if (rec && !recording) {
            recordingStart = System.currentTimeMillis();
            timer.start();
        } else if (!rec) {
            timer.stop();
        }
        recording = rec;
        fireEvent();
    }

    public boolean isRecordingEnabled() {
        return recording;
    }

    /** Liest die Werte und schreibt eine Zeile. */
    void record() {
        // Ignores ticks when recording is off or there is no source.
        if (!recording || source == null) {
            return;
        }
        StringBuilder buf = new StringBuilder(LINE_TIMESTAMP_FORMAT.format(new Date()));
        for (Value v : source.getValues()) {
            // Reads from the device first, so each line holds current values.
            v.refresh();
            Object val = v.get();
            // Doubles use two decimals and a dot, whatever the locale; a null value is written as
            // "null".
            buf.append('\t').append(val instanceof Double ? String.format(Locale.US, "%.2f", val) : val);
        }
        out.println(buf);
        out.flush();
        lineCount++;
        fireEvent();
    }

    public void addListener(DataRecorderListener l) {
        listeners.add(l);
    }

    private void fireEvent() {
        // The duration is 0 when not recording.
        DataRecorderEvent ev = new DataRecorderEvent(this, recording ? System.currentTimeMillis() - recordingStart : 0, lineCount);
        // A copy, so listeners may register others during dispatch.
        for (DataRecorderListener l : new HashSet<>(listeners)) {
            l.dataRecorderEvent(ev);
        }
    }

    /** Zustand des Recorders nach einer Änderung oder einer geschriebenen Zeile. */
    public static class DataRecorderEvent extends EventObject {
        private static final long serialVersionUID = 1L;
        /** Dauer der laufenden Aufzeichnung (in ms), 0 ohne Aufzeichnung */
        public final long recordingMillis;
        /** Anzahl der in die aktuelle Datei geschriebenen Zeilen */
        public final int lineCount;

        public DataRecorderEvent(DataRecorder source, long recordingMillis, int lineCount) {
            super(source);
            this.recordingMillis = recordingMillis;
            this.lineCount = lineCount;
        }
    }

    public interface DataRecorderListener extends EventListener {
        public void dataRecorderEvent(DataRecorderEvent ev);
    }

    public static class OutputFileException extends Exception {
        private static final long serialVersionUID = 1L;

        public OutputFileException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }
}
