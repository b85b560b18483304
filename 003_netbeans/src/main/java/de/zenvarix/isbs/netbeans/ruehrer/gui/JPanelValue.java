/*
 * Binds one device Value to a row of Swing controls. setModel moves the change listener from the
 * old value to the new one and shows or hides the input controls by writability. Value changes are
 * redrawn on the event thread, the button writes the spinner's number to the value, and checkbox
 * changes go to CheckBoxChangeListeners.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import de.zenvarix.isbs.netbeans.ruehrer.device.Value;
import de.zenvarix.isbs.netbeans.ruehrer.device.ValueChangeListener;

import java.awt.EventQueue;
import java.text.ParseException;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

/**
 * Zeigt einen {@link Value} des Geräts: Beschriftung, aktueller Wert, ein Kontrollkästchen für den Plot
 * und bei schreibbaren Werten ein Eingabefeld mit Knopf zum Setzen.
 */
public class JPanelValue extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;

    private final JCheckBox jCheckBoxPlot = new JCheckBox();
    private final JLabel jLabelCaption = new JLabel("-");
    private final JTextField jTextFieldValue = new JTextField(14);
    /**
     * Starts at 200, limited to 0 to 10000, in steps of 10.
     */
    private final JSpinner jSpinnerInput = new JSpinner(new SpinnerNumberModel(200.0, 0.0, 10000.0, 10.0));
    private final JButton jButtonSet = new JButton(NbBundle.getMessage(JPanelValue.class, "JPanelValue.jButtonSet.text"));
    private final HashSet<CheckBoxChangeListener> checkBoxListeners = new HashSet<>();
    private Value model;

    private final ValueChangeListener valueListener = new ValueChangeListener() {
        @Override
        public void valueChanged(Value sender) {
            // valueChanged may arrive on any thread, so showValue runs on the event thread.
            EventQueue.invokeLater(() -> showValue());
        }
    };

    public JPanelValue() {
        jCheckBoxPlot.setToolTipText(NbBundle.getMessage(JPanelValue.class, "JPanelValue.jCheckBoxPlot.toolTipText"));
        // An ItemListener also fires on setSelected, so setPlottingSelected notifies listeners
        // too. Iterating a copy lets a listener change the set.
        jCheckBoxPlot.addItemListener(ev -> {
            for (CheckBoxChangeListener l : new HashSet<>(checkBoxListeners)) {
                l.selectionChanged(jCheckBoxPlot.isSelected());
            }
        });
        jTextFieldValue.setEditable(false);
        jButtonSet.addActionListener(ev -> {
            try {
                // Without commitEdit, text typed but not yet committed would be ignored and the
                // previous spinner value sent.
                jSpinnerInput.commitEdit(); // die getippte Zahl übernehmen
            } catch (ParseException ex) {
                return; // ungültige Eingabe: nichts senden
            }
            if (model != null) {
                model.set(getInputFieldValue());
            }
        });
        add(jCheckBoxPlot);
        add(jLabelCaption);
        add(jTextFieldValue);
        add(jSpinnerInput);
        add(jButtonSet);
        // Starts unbound: the text is empty and the spinner and button are hidden until a writable
        // value is set.
        setModel(null);
    }

    /** Verbindet das Panel mit einem Wert des Geräts. */
    public void setModel(Value value) {
        // Detaching first stops changes of the old value from redrawing this panel.
        if (model != null) {
            model.removeChangeListener(valueListener);
        }
        model = value;
        if (model != null) {
            model.addChangeListener(valueListener);
            // With a null value, the previous caption stays.
            jLabelCaption.setText(model.getCaption());
        }
        // The spinner and button appear only for writable values.
        boolean writable = model != null && model.isWritable();
        jSpinnerInput.setVisible(writable);
        jButtonSet.setVisible(writable);
        showValue();
    }

    private void showValue() {
        Object v = model == null ? null : model.get();
        if (v instanceof Double) {
            // Doubles show with one decimal in US format, e.g. 23.456 becomes "23.5". NaN shows as
            // empty.
            v = ((Double) v).isNaN() ? "" : String.format(Locale.US, "%.1f", v);
        }
        jTextFieldValue.setText(v == null ? "" : v.toString());
    }

    /** Ob der Wert geplottet werden kann (Kontrollkästchen sichtbar). */
    public void setPlotable(boolean plotable) {
        jCheckBoxPlot.setVisible(plotable);
    }

    public boolean isPlottingSelected() {
        return jCheckBoxPlot.isSelected();
    }

    public void setPlottingSelected(boolean selected) {
        jCheckBoxPlot.setSelected(selected);
    }

    public void addCheckBoxChangeListener(CheckBoxChangeListener l) {
        checkBoxListeners.add(l);
    }

    /** @return der Wert im Eingabefeld */
    public Double getInputFieldValue() {
        // Returns the spinner's committed value, which may differ from text still being typed.
        return ((Number) jSpinnerInput.getValue()).doubleValue();
    }

    public void setInputFieldValue(double value) {
        jSpinnerInput.setValue(value);
    }

    public interface CheckBoxChangeListener extends EventListener {
        public void selectionChanged(boolean selected);
    }
}
