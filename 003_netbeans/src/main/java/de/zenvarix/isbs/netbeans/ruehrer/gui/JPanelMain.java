/*
 * Shows a stirrer device's values in a Swing panel, records them to a text file and plots that
 * file with gnuplot. setupConnection reads the configured COM port name and gets the device for
 * it. It binds the device's values to the value panels and to the recorder's source, then
 * connects. Connection-state changes and recorder events both go to updateGui, which sets the
 * buttons and then calls setupTimer. setupTimer runs the polling timer only while the device is
 * connected and recording is off. A second timer redraws the plot every five seconds while
 * recording, and an app-closing hook stops recording, both timers, gnuplot and the device
 * connection.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import de.valvalin.appconfig.Directory;
import de.zenvarix.isbs.netbeans.ruehrer.branding.Installer;
import de.zenvarix.isbs.netbeans.ruehrer.config.ConfigChangeListener;
import de.zenvarix.isbs.netbeans.ruehrer.config.RuehrerConfig;
import de.zenvarix.isbs.netbeans.ruehrer.device.ConnectionStateListener;
import de.zenvarix.isbs.netbeans.ruehrer.device.Stirrer;
import de.zenvarix.isbs.netbeans.ruehrer.device.Stirrer.keys;
import de.zenvarix.isbs.netbeans.ruehrer.device.Value;
import de.zenvarix.isbs.netbeans.ruehrer.gui.DataRecorder.DataRecorderEvent;
import de.zenvarix.isbs.netbeans.ruehrer.gui.DataRecorder.DataRecorderListener;
import de.zenvarix.isbs.netbeans.ruehrer.gui.DataRecorder.OutputFileException;
import de.zenvarix.isbs.netbeans.ruehrer.gui.JPanelValue.CheckBoxChangeListener;
import de.tubs.isbs.netbeans.modules.gnuplot.ipc.SimplePlotter;
import de.tubs.isbs.netbeans.modules.util.NetbeansUtils;
import de.tubs.isbs.netbeans.modules.util.NetbeansUtils.FileChooserResult;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Timer;

public class JPanelMain extends javax.swing.JPanel
{

    private static final long serialVersionUID = 1L;

    /** Delay of the timer that refreshes the actual values (in ms). */
    public static final int UPDATE_TIMER_DELAY = 2000;

    /** Delay of the timer for the automatic plot update (in ms). */
    public static final int PLOTTER_TIMER_DELAY = 5000;


    /**
     * Stays null until the first setupConnection call, so each handler that touches the device
     * either checks for null or runs only when setupTimer has seen a connected device.
     */
    private Stirrer                  device    = null;
    private final DataRecorder         recorder;
    /**
     * These three listeners are kept in fields so the same instances can be registered and later
     * removed; setupConnection removes connListener from the old device before it attaches to a
     * new one.
     */
    private final ConnectionStateListener connListener;
    private final ConfigChangeListener    cfgListener;
    private final DataRecorderListener    recListener;


    /** The internal timer to update the actual values. */
    private final Timer updateTimer;

    /**
     * The timer to refresh the plot periodically.
     */
    private final Timer plotterTimer;


    /** The utility class to setup gnuplot and plot some diagrams. */
    private final SimplePlotter plotter;

    /** Plots again when a plot check box changes; one instance, so that a new connection adds it only once. */
    private final CheckBoxChangeListener checkBoxListener
        = new CheckBoxChangeListener() {
              @Override
              public void selectionChanged(boolean selected) {
                  doPlotting();
              }
          };


    /** Creates new form JPanelMain */
    public JPanelMain()
    {
        // Must run first, because the lines below configure jPanelRecordingTimer1 and
        // jPanelValueName, which initComponents creates.
        initComponents();

        recorder = new DataRecorder();
        jPanelRecordingTimer1.setModel(recorder);
        // The name panel shows the device name and not a recorded column, so it is marked as not
        // plotable.
        jPanelValueName.setPlotable(false);

        updateTimer = new Timer(UPDATE_TIMER_DELAY,new ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ev)
            {
                onTimer();
            }
        });
        // Coalescing merges queued ticks into one when a refresh runs longer than two seconds, and
        // a zero initial delay makes the first poll run as soon as setupTimer starts the timer.
        updateTimer.setCoalesce(true);
        updateTimer.setInitialDelay(0);
        updateTimer.setRepeats(true);


        plotterTimer = new Timer(PLOTTER_TIMER_DELAY,new ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ev)
            {
                onPlotterTimer();
            }
        });
        // Same settings as the polling timer, so the first tick comes at once on start;
        // onPlotterTimer ignores ticks while recording is off.
        plotterTimer.setCoalesce(true);
        plotterTimer.setInitialDelay(0);
        plotterTimer.setRepeats(true);

        connListener = new ConnectionStateListener()
        {
            @Override
            public void stateChanged(boolean connected)
            {
                // Mirrors the real connection state on the toggle, which also undoes a user click
                // that did not lead to a connection.
                jToggleButtonConnected.setSelected(connected);
                // The null event marks a refresh caused by the connection and not by the recorder;
                // updateGui does not read it.
                updateGui(null);
            }
        };


        cfgListener = new ConfigChangeListener()
        {
            @Override
            public void configurationChanged(boolean changed)
            {
                // Reconnects only when the configuration reports an actual change, so a save with
                // no change keeps the current connection.
                if (changed)
                    setupConnection();
            }
        };
        RuehrerConfig.instance().addConfigChangeListener(cfgListener);

        recListener = new DataRecorderListener()
        {
            @Override
            public void dataRecorderEvent(DataRecorderEvent ev)
            {
                updateGui(ev);
            }
        };
        recorder.addListener(recListener);

        // No device is set yet, so connected is false here: recording and the polling timer stay
        // off until setupConnection runs.
        updateGui(null); // initial UI update

        // The order matters: recording stops and the output file is cleared first so no more
        // samples are written. The timers stop next so no tick reaches a closing device, and
        // gnuplot and the device are shut down last.
        Installer.addAppClosingListener(
            new Installer.AppClosingListener() {
                @Override
                public void close() {
                    // be sure to disconnect and make no further updates to the configured buffers
                    recorder.setRecordingEnabled(false);
                    try {
                        // A null file only detaches the current output, but the method declares
                        // the checked exception, so it still has to be caught.
                        recorder.setOutputFile(null);
                    }
                    catch(OutputFileException ex) {
                        // no output file exception may be thrown here
                    }
                    updateTimer.stop();
                    plotterTimer.stop();
                    plotter.close();
                    if(device != null)
                        device.disconnect();
                }
            }
        );

        // gnuplot runs in the directory configured for its environment; the plotter is created
        // before the plot timer starts, so the first tick already has it.
        plotter = new SimplePlotter(RuehrerConfig.instance().getDirectory(de.valvalin.appconfig.Directory.gnuplot_environment));

        plotterTimer.start();
    }

    /** The date format used as prefix of the default filename. */
    private static final SimpleDateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    

    /**
     * Components built by initComponents; the value panels are bound to device values only later,
     * in setupConnection.
     */
    private javax.swing.JButton             jButtonNewFile;
    private javax.swing.JButton             jButtonStart;
    private javax.swing.JButton             jButtonStop;
    private javax.swing.JComboBox<Integer>  jComboBoxDelay;
    private javax.swing.JLabel              jLabel1;
    private javax.swing.JLabel              jLabel2;
    private javax.swing.JPanel              jPanel1;
    private javax.swing.JPanel              jPanel2;
    private javax.swing.JPanel              jPanel3;
    private javax.swing.JPanel              jPanel4;
    private javax.swing.JPanel              jPanel5;
    private javax.swing.JPanel              jPanel6;
    private JPanelRecordingTimer jPanelRecordingTimer1;
    private JPanelValue          jPanelValueName;
    private JPanelValue          jPanelValuePt1000;
    private JPanelValue          jPanelValueSetSpeed;
    private JPanelValue          jPanelValueSpeed;
    private JPanelValue          jPanelValueTorque;
    private javax.swing.JTextField    jTextFieldOutFile;
    private javax.swing.JToggleButton jToggleButtonConnected;
    private javax.swing.JToggleButton jToggleButtonPlotter;
    private javax.swing.JToggleButton jToggleButtonRecord;


    /**
     * Lays out the rows top to bottom: row 0 connect toggle and device name, row 1 measured
     * values, row 2 motor start and stop, row 3 set speed, row 4 recording interval, row 5 output
     * file with record and plot toggles, row 6 the recording timer panel.
     */
    private void initComponents()
    {

        jPanel1 = new javax.swing.JPanel();
        jPanelValueSetSpeed = new JPanelValue();
        jPanel2 = new javax.swing.JPanel();
        jButtonNewFile = new javax.swing.JButton();
        jTextFieldOutFile = new javax.swing.JTextField();
        jToggleButtonRecord = new javax.swing.JToggleButton();
        jToggleButtonPlotter = new javax.swing.JToggleButton();
        jPanel3 = new javax.swing.JPanel();
        jPanelValuePt1000 = new JPanelValue();
        jPanelValueSpeed = new JPanelValue();
        jPanelValueTorque = new JPanelValue();
        jPanel4 = new javax.swing.JPanel();
        jToggleButtonConnected = new javax.swing.JToggleButton();
        jPanelValueName = new JPanelValue();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jButtonStart = new javax.swing.JButton();
        jButtonStop = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxDelay = new javax.swing.JComboBox<>();
        jPanelRecordingTimer1 = new JPanelRecordingTimer();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        jPanel1.add(jPanelValueSetSpeed);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        add(jPanel1, gridBagConstraints);

        jButtonNewFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/silk/page_white_add.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonNewFile, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonNewFile.text")); // NOI18N
        jButtonNewFile.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonNewFile.toolTipText")); // NOI18N
        jButtonNewFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewFileActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonNewFile);

        jTextFieldOutFile.setEditable(false);
        jTextFieldOutFile.setColumns(40);
        jTextFieldOutFile.setText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jTextFieldOutFile.text")); // NOI18N
        jTextFieldOutFile.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextFieldOutFileMouseClicked(evt);
            }
        });
        jPanel2.add(jTextFieldOutFile);

        jToggleButtonRecord.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/veryicon/record sharp.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonRecord, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonRecord.text")); // NOI18N
        jToggleButtonRecord.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonRecord.toolTipText")); // NOI18N
        jToggleButtonRecord.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/veryicon/pause sharp.png"))); // NOI18N
        jToggleButtonRecord.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonRecordActionPerformed(evt);
            }
        });
        jPanel2.add(jToggleButtonRecord);

        jToggleButtonPlotter.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/silk/chart_curve.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonPlotter, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonPlotter.text")); // NOI18N
        jToggleButtonPlotter.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonPlotter.toolTipText")); // NOI18N
        jToggleButtonPlotter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonPlotterActionPerformed(evt);
            }
        });
        jPanel2.add(jToggleButtonPlotter);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        add(jPanel2, gridBagConstraints);

        java.awt.GridBagLayout jPanel3Layout = new java.awt.GridBagLayout();
        jPanel3Layout.columnWidths = new int[] {0};
        // Rows 1 and 3 are 5-pixel spacers, which is why the three measured-value panels sit at
        // rows 0, 2 and 4.
        jPanel3Layout.rowHeights = new int[] {0, 5, 0, 5, 0};
        jPanel3.setLayout(jPanel3Layout);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel3.add(jPanelValuePt1000, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel3.add(jPanelValueSpeed, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel3.add(jPanelValueTorque, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        add(jPanel3, gridBagConstraints);

        jToggleButtonConnected.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zenvarix/isbs/netbeans/ruehrer/gui/offline.gif"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonConnected, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonConnected.text")); // NOI18N
        jToggleButtonConnected.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jToggleButtonConnected.toolTipText")); // NOI18N
        jToggleButtonConnected.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zenvarix/isbs/netbeans/ruehrer/gui/online.gif"))); // NOI18N
        jToggleButtonConnected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonConnectedActionPerformed(evt);
            }
        });
        jPanel4.add(jToggleButtonConnected);
        jPanel4.add(jPanelValueName);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_START;
        add(jPanel4, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jLabel2.text")); // NOI18N
        jPanel6.add(jLabel2);

        jButtonStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/veryicon/play sharp.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonStart, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonStart.text")); // NOI18N
        jButtonStart.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonStart.toolTipText")); // NOI18N
        jButtonStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartActionPerformed(evt);
            }
        });
        jPanel6.add(jButtonStart);

        jButtonStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/tubs/isbs/resource/icons/veryicon/stopplay sharp.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonStop, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonStop.text")); // NOI18N
        jButtonStop.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jButtonStop.toolTipText")); // NOI18N
        jButtonStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStopActionPerformed(evt);
            }
        });
        jPanel6.add(jButtonStop);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        add(jPanel6, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(JPanelMain.class, "JPanelMain.jLabel1.text")); // NOI18N
        jPanel5.add(jLabel1);

        // The entries are seconds; jComboBoxDelayActionPerformed turns them into milliseconds, and
        // saved settings store the index, not the value.
        jComboBoxDelay.setModel(new javax.swing.DefaultComboBoxModel<>(new Integer[] { 1, 2, 5, 10, 30 }));
        jComboBoxDelay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDelayActionPerformed(evt);
            }
        });
        jPanel5.add(jComboBoxDelay);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        add(jPanel5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        // Only this last panel gets weights, so it takes all extra space and keeps the rows above
        // packed at the top left.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelRecordingTimer1, gridBagConstraints);
    }

    private void jToggleButtonConnectedActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Without a device the click is ignored, so the toggle can stay in the state the user
        // clicked.
        if (device == null)
            return;

        boolean conState = jToggleButtonConnected.isSelected();

        if (conState)
            device.connect();
        else {
            // Recording is switched off before the disconnect so the recorder stops before the
            // device goes offline.
            recorder.setRecordingEnabled(false);
            device.disconnect();
        }
    }

    private void jComboBoxDelayActionPerformed(java.awt.event.ActionEvent evt)
    {
        // selected recording interval in seconds
        Integer sel = jComboBoxDelay.getItemAt(jComboBoxDelay.getSelectedIndex());
        // getItemAt gives null when nothing is selected (index -1), and then the recorder keeps
        // its current interval.
        if (sel == null)
            return;

        // Example: choosing 5 sets a recorder delay of 5 * 1000 = 5000 ms.
        recorder.setTimerDelay(sel.intValue() * 1000);
    }

    private void jToggleButtonRecordActionPerformed(java.awt.event.ActionEvent evt)
    {
        recorder.setRecordingEnabled(jToggleButtonRecord.isSelected());
    }

    private void jButtonNewFileActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Polling is paused while the modal save dialog is open; the finally block calls
        // setupTimer, which restarts it or leaves it off depending on the state after the dialog,
        // even if an error occurred.
        updateTimer.stop();
        try {
            javax.swing.filechooser.FileNameExtensionFilter filter =
                new javax.swing.filechooser.FileNameExtensionFilter(
                    "Textdatei (*.txt)", "txt"
                );

            String fileName = FILE_TIMESTAMP_FORMAT.format(new Date()) + "_";

            FileChooserResult result
                = NetbeansUtils.showSaveDialog(
                        jButtonNewFile,
                        null,
                        fileName,
                        filter,
                        "stirrer_out_file"
                    );

            // With no file selected, nothing changes: the recorder keeps its old output file and
            // recording state.
            if (result.selectedFile != null) {
                final File outputFile = result.selectedFile;

                try {
                    recorder.setOutputFile(outputFile);
                    // automatically activate the plotter once an output file was selected
                    jToggleButtonPlotter.setSelected(true);
                    recorder.setRecordingEnabled(true);
                }
                catch(DataRecorder.OutputFileException ex) {
                    // On failure, recording is not enabled by this handler, since the exception
                    // skips that line.
                    javax.swing.JOptionPane.showMessageDialog(
                        null, ex.toString(), "Ausgabedatei", javax.swing.JOptionPane.ERROR_MESSAGE
                    );
                }


            }
        }
        finally {
            setupTimer();
        }
    }

    private void jButtonStartActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Motor commands are ignored until setupConnection has created a device.
        if (device != null)
            device.startMotor();
    }

    private void jButtonStopActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (device != null)
            device.stopMotor();
    }

    private void jToggleButtonPlotterActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Selecting draws the plot at once; deselecting closes gnuplot, and the next doPlotting
        // call returns early until the toggle is selected again.
        if (jToggleButtonPlotter.isSelected())
            doPlotting();
        else
            plotter.close();
    }

    private void jTextFieldOutFileMouseClicked(java.awt.event.MouseEvent evt)
    {
        // Only a double click opens the recorded file, in the program the desktop links to it; a
        // single click does nothing.
        if (evt.getClickCount() == 2) {
            File f = recorder.getOutputFile();
            if (f == null)
                return;

            try {
                java.awt.Desktop.getDesktop().open(f);
            }
            catch(IOException ex) {
                javax.swing.JOptionPane.showMessageDialog(
                    null, ex.toString(), "Datei öffnen", javax.swing.JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }


    /**
     * Stellt die Verbindung zum Rührwerk über den konfigurierten COM-Port her.
     */
    void setupConnection()
    {
        // Detaches from the previous device first, so its state changes no longer update this
        // panel.
        if (device != null)
            device.removeConnectionStateListener(connListener);

        String comName = RuehrerConfig.instance().getComPortName();
        device = Stirrer.instance(comName);

        //Listener für das Rührwerk setzen
        device.addConnectionStateListener(connListener);

        // Each call binds the panels to the values of the device just obtained, so the displays
        // follow the port named in the configuration.
        jPanelValueName.setModel(device.getDeviceName());

        final HashMap<keys, Value<Double>> vals = device.getValues();
        jPanelValuePt1000.setModel(vals.get(Stirrer.keys.pt1000));
        jPanelValueSpeed.setModel(vals.get(keys.cur_speed));
        jPanelValueTorque.setModel(vals.get(keys.cur_torque));
        jPanelValueSetSpeed.setModel(vals.get(keys.set_speed));

        // These are the same listener instance each time this method runs.
        jPanelValuePt1000.addCheckBoxChangeListener(checkBoxListener);
        jPanelValueSpeed.addCheckBoxChangeListener(checkBoxListener);
        jPanelValueTorque.addCheckBoxChangeListener(checkBoxListener);
        jPanelValueSetSpeed.addCheckBoxChangeListener(checkBoxListener);

        // The source order pt1000, set_speed, cur_speed, cur_torque matches the column numbers
        // that doPlotting passes to gnuplot (3, 4, 5, 6), so changing one order means changing the
        // other.
        recorder.setSource(
            new RecorderSource() {
                @Override
                public Value[] getValues() {
                    return new Value[] {
                        vals.get(keys.pt1000),
                        vals.get(keys.set_speed),
                        vals.get(keys.cur_speed),
                        vals.get(keys.cur_torque)
                    };
                }
            }
        );

        // The result of connect arrives through connListener, which updates the toggle and calls
        // updateGui.
        device.connect();
    }


    /**
     * Updates the GUI
     */
    private void updateGui(DataRecorderEvent ev)
    {
        // Recomputes all button states from the device and recorder instead of from the event, so
        // the result is the same whatever triggered it.
        boolean connected = device != null && device.isConnected();
        boolean isRecording = recorder.isRecordingEnabled();
        File    outFile = recorder.getOutputFile();
        boolean hasFile = outFile != null;
        String  s = hasFile? outFile.getPath() : "";

        jTextFieldOutFile.setText(s);

        jButtonNewFile.setEnabled(!isRecording);
        // Example: recording on with a file gives a selected record toggle and a disabled New File
        // button, so the file cannot change mid-recording.
        jToggleButtonRecord.setSelected(hasFile && isRecording);
        // A selected toggle stays enabled even after a disconnect, so the user can still switch
        // recording off.
        jToggleButtonRecord.setEnabled(
            (hasFile && connected) || jToggleButtonRecord.isSelected()
        );
        // Without a file there is nothing to plot, but an already selected plot toggle stays
        // enabled so it can be switched off.
        jToggleButtonPlotter.setEnabled(hasFile || jToggleButtonPlotter.isSelected());

        setupTimer();
    }





    /**
     * Updates the timer according to the current recording mode and the
     * connection state.
     */
    private void setupTimer()
    {
        // Polls only when connected and not recording; while recording, this timer stays off.
        boolean timerShouldRun
            = !recorder.isRecordingEnabled()
                && device != null
                && device.isConnected();
        
        // start is called only when the timer is not running; every other case that fails the
        // condition stops it.
        if (!timerShouldRun)
            updateTimer.stop();
        else if (!updateTimer.isRunning())
            updateTimer.start();
    }


    /**
     * Updates the actual values and disconnect in the case of any error.
     */
    private void onTimer()
    {
        // device is not checked for null here because setupTimer starts this timer only with a
        // connected device.
        final HashMap<keys, Value<Double>> vals = device.getValues();

        // The && chain stops at the first failed refresh, so the values after it keep their
        // previous readings.
        boolean success
            = vals.get(keys.pt1000).refresh()
            && vals.get(keys.set_speed).refresh()
            && vals.get(keys.cur_speed).refresh()
            && vals.get(keys.cur_torque).refresh();

        if (!success)
        {//Verbindungstest (für Connected-Icon) Bei Fehlverbindung Verbindung trennen (seiert durch Timer)
            // The timer stops before the disconnect and before the modal warning, so no further
            // ticks try the dead connection while the dialog is open.
            updateTimer.stop();
            device.disconnect();

            javax.swing.JOptionPane.showMessageDialog(
                null,
                "Keine Antwort vom Gerät.",
                "Verbindungsverlust",
                javax.swing.JOptionPane.WARNING_MESSAGE
            );
        }
    }


    /**
     * Refreshes the plot periodically while recording is enabled.
     */
    private void onPlotterTimer()
    {
        // When recording is off the plot is left alone; the toggle and check box handlers redraw
        // it on demand.
        if (recorder.isRecordingEnabled())
            doPlotting();
    }


    /**
     * Sends the plot command for the current output file to gnuplot.
     */
    private void doPlotting()
    {
        File outFile = recorder.getOutputFile();
        // Returns early without a file or with plotting off, so timer ticks and check box changes
        // then cost nothing.
        if (!jToggleButtonPlotter.isSelected() || outFile == null)
            return;

        //gnuplot aufrufen
        StringBuilder buf = new StringBuilder();
        // Builds a gnuplot call of plot.plt from the script directory with three quoted arguments:
        // the data file and two column lists. Backslashes in both paths become forward slashes.
        buf.append("call '")
           .append(RuehrerConfig.instance().getDirectory(Directory.script).getPath().replace('\\','/'))
           .append('/').append("plot.plt")
           .append("' '")
           .append(outFile.getPath().replace('\\','/'))
           .append("'");

        // Example: torque and speed selected gives the arguments '6 ' and '5 '. With none
        // selected, both lists are passed as empty quoted strings.
        buf.append(" '"); // Spaltenliste Drehmoment

        if (jPanelValueTorque.isPlottingSelected())
            buf.append("6 ");

        buf.append("' '"); // Spaltenliste Temperatur und Drehzahlen

        if (jPanelValuePt1000.isPlottingSelected())
            buf.append("3 ");
        
        if (jPanelValueSetSpeed.isPlottingSelected())
            buf.append("4 ");

        if (jPanelValueSpeed.isPlottingSelected())
            buf.append("5 ");

        buf.append("'");

        try {
            plotter.send(buf.toString());
        }
        catch(IOException ex) {
            // While recording, the plot timer retries every five seconds, so errors are printed to
            // the console there instead of opening a dialog on every tick.
            if (!recorder.isRecordingEnabled())
                javax.swing.JOptionPane.showMessageDialog(
                    null,
                    ex.toString(),
                    "Fehler beim Plotten",
                    javax.swing.JOptionPane.ERROR_MESSAGE
                );
            else
                System.out.println(ex);
        }
    }


    /**
     * Saves the four plot check boxes, the index (not the seconds value) of the interval, and the
     * set speed input field value.
     */
    void saveSettings(Properties p)
    {
        try {
            p.setProperty("plotPt1000", Boolean.toString(jPanelValuePt1000.isPlottingSelected()));
            p.setProperty("plotSpeed", Boolean.toString(jPanelValueSpeed.isPlottingSelected()));
            p.setProperty("plotTorque", Boolean.toString(jPanelValueTorque.isPlottingSelected()));
            p.setProperty("plotSetSpeed", Boolean.toString(jPanelValueSetSpeed.isPlottingSelected()));

            int i = jComboBoxDelay.getSelectedIndex();
            p.setProperty("timerDelayIndex", Integer.toString(i));

            // If the input field value is null, toString throws here; the catch swallows it, but
            // the keys already set above stay in the properties.
            p.setProperty("plotSetSpeedValue", jPanelValueSetSpeed.getInputFieldValue().toString());
        }
        catch(Exception ex) {
            // Fehler beim Speichern der Einstellungen werden ignoriert
        }
    }

    /**
     * Defaults apply for missing keys: no plotting, interval index 0 (one second) and a set speed
     * of 200.0.
     */
    void restoreSettings(Properties p)
    {
        try {
            jPanelValuePt1000.setPlottingSelected(
                Boolean.parseBoolean(p.getProperty("plotPt1000", Boolean.toString(false)))
            );
            jPanelValueSpeed.setPlottingSelected(
                Boolean.parseBoolean(p.getProperty("plotSpeed", Boolean.toString(false)))
            );
            jPanelValueTorque.setPlottingSelected(
                Boolean.parseBoolean(p.getProperty("plotTorque", Boolean.toString(false)))
            );
            jPanelValueSetSpeed.setPlottingSelected(
                Boolean.parseBoolean(p.getProperty("plotSetSpeed", Boolean.toString(false)))
            );

            // An index outside the list makes the combo box throw, and since one catch covers
            // everything, the set speed below is then not restored either. A valid index passes
            // through the combo box's action listener, which sends the interval to the recorder.
            jComboBoxDelay.setSelectedIndex(Integer.parseInt(p.getProperty("timerDelayIndex", "0")));

            // Solldrehzahl
            jPanelValueSetSpeed.setInputFieldValue(
                Double.parseDouble(p.getProperty("plotSetSpeedValue", "200.0"))
            );
        }
        catch(Exception ex) {
            // Fehler beim Laden der Einstellungen werden ignoriert
        }
    }


}
