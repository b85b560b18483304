package de.tubs.isbs.netbeans.modules.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

/**
 * Hilfsmethoden für NetBeans-Module.
 */
public class NetbeansUtils {

    /** Ergebnis eines Dateidialogs. */
    public static class FileChooserResult {
        /** die gewählte Datei oder <code>null</code>, wenn der Dialog abgebrochen wurde */
        public final File selectedFile;

        /**
         * selectedFile may be null.
         */
        public FileChooserResult(File selectedFile) {
            this.selectedFile = selectedFile;
        }
    }

    /**
     * Zeigt einen Speichern-Dialog, der sich das zuletzt benutzte Verzeichnis unter <code>dirKey</code> merkt.
     *
     * @param parent übergeordnete Komponente
     * @param title Titel des Dialogs oder <code>null</code>
     * @param fileName vorgeschlagener Dateiname
     * @param filter Dateifilter
     * @param dirKey Schlüssel für das zuletzt benutzte Verzeichnis
     */
    public static FileChooserResult showSaveDialog(Component parent, String title, String fileName, FileFilter filter, String dirKey) {
        JFileChooser chooser = new FileChooserBuilder(dirKey).setTitle(title).setFileFilter(filter).createFileChooser();
        // The proposed name is placed in the directory the builder restored from dirKey.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
        // Cancel, closing the dialog and errors all give a null file, never an exception.
        File selected = chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        return new FileChooserResult(selected);
    }
}
