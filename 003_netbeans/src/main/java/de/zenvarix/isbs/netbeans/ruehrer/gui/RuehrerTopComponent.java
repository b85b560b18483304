/*
 * Shows the stirrer's main panel in a NetBeans window that opens at startup in editor mode, with a
 * scroll pane so the panel keeps its size when the window is smaller. Each opening of the window
 * makes the panel set up its device connection. The settings convertor named in the annotation
 * calls writeProperties and readProperties, and both hand the Properties to the panel to store and
 * restore its settings.
 */
package de.zenvarix.isbs.netbeans.ruehrer.gui;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JScrollPane;

import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * Das Fenster des Rührers: enthält {@link JPanelMain}.
 */
@ConvertAsProperties(dtd = "-//de.zenvarix.isbs.netbeans.ruehrer.gui//Ruehrer//EN", autostore = false)
@TopComponent.Description(preferredID = "RuehrerTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "editor", openAtStartup = true)
@ActionID(category = "Window", id = "de.zenvarix.isbs.netbeans.ruehrer.gui.RuehrerTopComponent")
@ActionReference(path = "Menu/Window")
@TopComponent.OpenActionRegistration(displayName = "#CTL_RuehrerAction", preferredID = "RuehrerTopComponent")
public final class RuehrerTopComponent extends TopComponent {

    private static final long serialVersionUID = 1L;

    private final JPanelMain panel = new JPanelMain();

    public RuehrerTopComponent() {
        setName(NbBundle.getMessage(RuehrerTopComponent.class, "CTL_RuehrerTopComponent"));
        setLayout(new BorderLayout());
        add(new JScrollPane(panel), BorderLayout.CENTER);
    }

    @Override
    protected void componentOpened() {
        // Runs on every opening of the window, not once in the constructor, so a window that is
        // only created does not connect.
        panel.setupConnection();
    }

    void writeProperties(Properties p) {
        // A fixed format marker stored beside the panel's keys; readProperties does not read it
        // back.
        p.setProperty("version", "1.0");
        panel.saveSettings(p);
    }

    void readProperties(Properties p) {
        panel.restoreSettings(p);
    }
}
