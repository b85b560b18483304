/*
 * Tests that the stirrer configuration reads its values from the module's NetBeans preferences,
 * falls back to fixed defaults when a key is absent, and reports changes to its listeners. The
 * keys are removed first so the defaults show no matter what earlier runs stored. The keys changed
 * here are removed and flushed at the end.
 */
package de.zenvarix.isbs.netbeans.ruehrer.config;

import static org.junit.jupiter.api.Assertions.*;

import de.valvalin.appconfig.Directory;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.openide.util.NbPreferences;

class RuehrerConfigTest {

	@Test
	void defaultsAndChangeEvents() throws Exception {
		Preferences prefs = NbPreferences.forModule(RuehrerConfig.class);
		RuehrerConfig cfg = RuehrerConfig.instance();
		for (String k : new String[] {"comPortBaudRate", "comPortDataBits", "comPortStopBits", "comPortParity", "directory.gnuplot_environment"}) {
			prefs.remove(k);
		}
		assertEquals("9600", cfg.getComPortBaudRate());
		assertEquals("7", cfg.getComPortDataBits());
		assertEquals("1", cfg.getComPortStopBits());
		assertEquals("even", cfg.getComPortParity());
		assertEquals(new File("/usr/bin"), cfg.getDirectory(Directory.gnuplot_environment));

		LinkedBlockingQueue<Boolean> events = new LinkedBlockingQueue<>();
		cfg.addConfigChangeListener(events::add);
		// Change events arrive asynchronously, so without this pause and the clear an event from a
		// removal could be taken as the answer to the put below.
		Thread.sleep(500); // events of the removals above
		events.clear();
		prefs.put("comPortBaudRate", "19200");
		assertEquals(Boolean.TRUE, events.poll(5, TimeUnit.SECONDS), "a change is reported");
		assertEquals("19200", cfg.getComPortBaudRate());
		// A directory read straight after its put already shows the new path, without waiting for
		// a change event.
		prefs.put("directory.script", "/opt/skripte");
		assertEquals(new File("/opt/skripte"), cfg.getDirectory(Directory.script));
		prefs.remove("comPortBaudRate");
		prefs.remove("directory.script");
		prefs.flush();
	}
}
