/*
 * Fallback help driver kept as a single static instance; its showHelp only pops up a message
 * dialog saying no implementation was found.
 */
package de.zenvarix.isbs.netbeans.modules.helpsystem;

import javax.swing.JOptionPane;

public class DummyHelpDriver extends HelpDriver {

    private static final DummyHelpDriver singleton = new DummyHelpDriver();

    public static HelpDriver getInstance() {
        return singleton;
    }
    
    @Override
    public void showHelp() {
        JOptionPane.showMessageDialog(null, "No HelpDriver implementation found.");
    }
    
}
