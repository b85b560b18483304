/*
 * A label driven by DataRecorder events. Each event rewrites the text, either as elapsed time with
 * the line count or as the idle message.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import de.zenvarix.isbs.netbeans.ruehrer.gui.DataRecorder.DataRecorderEvent;
import de.zenvarix.isbs.netbeans.ruehrer.gui.DataRecorder.DataRecorderListener;

import javax.swing.JLabel;

import org.openide.util.NbBundle;

/**
 * Zeigt den Zustand der Aufzeichnung: Dauer und Anzahl der geschriebenen Zeilen.
 */
public class JPanelRecordingTimer extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel(NbBundle.getMessage(JPanelRecordingTimer.class, "JPanelRecordingTimer.idle"));

    private final DataRecorderListener listener = new DataRecorderListener() {
        @Override
        public void dataRecorderEvent(DataRecorderEvent ev) {
            DataRecorder rec = (DataRecorder) ev.getSource();
            // Worked example: 3,725,000 ms gives s = 3725, shown as 01:02:05. Hours are not
            // wrapped at 24.
            long s = ev.recordingMillis / 1000;
            // The recorder's current state picks the text, not recordingMillis.
            label.setText(rec.isRecordingEnabled()
                    ? NbBundle.getMessage(JPanelRecordingTimer.class, "JPanelRecordingTimer.recording",
                            String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60), ev.lineCount)
                    : NbBundle.getMessage(JPanelRecordingTimer.class, "JPanelRecordingTimer.idle"));
        }
    };

    public JPanelRecordingTimer() {
        add(label);
    }

    /**
     * Each recorder passed in gets the same listener, so the label shows events from all of them.
     */
    public void setModel(DataRecorder recorder) {
        recorder.addListener(listener);
    }
}
