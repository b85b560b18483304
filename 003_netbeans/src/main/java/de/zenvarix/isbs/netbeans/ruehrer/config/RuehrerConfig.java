/*
 * Single holder of the module settings. Every getter reads NbPreferences on each call and falls
 * back to a default, so nothing is cached. A listener on the preferences forwards any change to
 * the registered ConfigChangeListeners on the AWT event thread, always with changed = true,
 * whichever key changed.
 */
package de.zenvarix.isbs.netbeans.ruehrer.config;

import de.valvalin.appconfig.Directory;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.openide.modules.InstalledFileLocator;
import org.openide.util.NbPreferences;

/**
 * Einstellungen des Rührer-Moduls (serielle Schnittstelle, Verzeichnisse).
 * Sie stehen in den NbPreferences des Moduls, d.h. in
 * <code>USERDIR/config/Preferences/de/zenvarix/isbs/netbeans/ruehrer.properties</code>.
 * Jede Änderung dort wird an die {@link ConfigChangeListener} gemeldet.
 */
public class RuehrerConfig {

    /**
     * All settings are stored as strings, and the getters return them unparsed.
     */
    private static final String KEY_COM_PORT_NAME = "comPortName";
    private static final String KEY_COM_PORT_BAUD_RATE = "comPortBaudRate";
    private static final String KEY_COM_PORT_DATA_BITS = "comPortDataBits";
    private static final String KEY_COM_PORT_STOP_BITS = "comPortStopBits";
    /** none, odd, even, mark oder space */
    private static final String KEY_COM_PORT_PARITY = "comPortParity";
    /**
     * The prefix is joined with the Directory constant's name, e.g.
     * "directory.gnuplot_environment".
     */
    private static final String KEY_DIRECTORY_PREFIX = "directory.";

    /**
     * Created when the class loads, so the constructor registers the preferences listener only
     * once.
     */
    private static final RuehrerConfig INSTANCE = new RuehrerConfig();

    public static RuehrerConfig instance() {
        return INSTANCE;
    }

    private final Preferences prefs = NbPreferences.forModule(RuehrerConfig.class);
    private final HashSet<ConfigChangeListener> listeners = new HashSet<>();

    private RuehrerConfig() {
        prefs.addPreferenceChangeListener(new PreferenceChangeListener() {
            @Override
            public void preferenceChange(PreferenceChangeEvent evt) {
                // Preference events arrive on a separate dispatch thread, so they are moved to the
                // event thread where listeners may touch Swing.
                EventQueue.invokeLater(() -> {
                    // Iterating a copy lets a listener add listeners while being notified.
                    for (ConfigChangeListener l : new HashSet<>(listeners)) {
                        l.configurationChanged(true);
                    }
                });
            }
        });
    }

    public String getComPortName() {
        return prefs.get(KEY_COM_PORT_NAME, "/dev/ttyUSB0");
    }

    public String getComPortBaudRate() {
        return prefs.get(KEY_COM_PORT_BAUD_RATE, "9600");
    }

    public String getComPortDataBits() {
        return prefs.get(KEY_COM_PORT_DATA_BITS, "7");
    }

    public String getComPortStopBits() {
        return prefs.get(KEY_COM_PORT_STOP_BITS, "1");
    }

    public String getComPortParity() {
        return prefs.get(KEY_COM_PORT_PARITY, "even");
    }

    /**
     * @return das eingestellte Verzeichnis; ohne Einstellung für gnuplot <code>/usr/bin</code>,
     * für die Skripte der Ordner <code>scripts</code> des installierten Moduls
     */
    public File getDirectory(Directory dir) {
        // A stored path takes precedence over both defaults.
        String path = prefs.get(KEY_DIRECTORY_PREFIX + dir.name(), null);
        if (path != null) {
            return new File(path);
        }
        if (dir == Directory.gnuplot_environment) {
            return new File("/usr/bin");
        }
        // Every other Directory falls back to the installed module's "scripts" folder. If that
        // folder is not found, it falls back to "scripts" relative to the working directory.
        File scripts = InstalledFileLocator.getDefault().locate("scripts", "de.zenvarix.isbs.netbeans.ruehrer", false);
        return scripts != null ? scripts : new File("scripts");
    }

    public void addConfigChangeListener(ConfigChangeListener l) {
        listeners.add(l);
    }
}
