/*
 * Tests the lookup of the help driver and the help context a driver keeps. The service must return
 * the test driver registered for the tests, and the same object on every call. A driver's context
 * follows the last Helpful it was given, and the identifiers are checked when they are set.
 */
package de.zenvarix.isbs.netbeans.modules.helpsystem;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelpDriverTest {

	/** the HelpDriver registered in META-INF/services of the tests */
	public static class TestHelpDriver extends HelpDriver {
		@Override
		public void showHelp() {
		}
	}

	/**
	 * Builds a Helpful that returns the given identifier and sub-identifier, either of which may
	 * be null.
	 */
	static Helpful helpful(String id, String sub) {
		return new Helpful() {
			@Override public String getHelpContextIdentifier() { return id; }
			@Override public String getHelpContextSubIdentifier() { return sub; }
		};
	}

	@Test
	void serviceGivesTheRegisteredDriver() {
		assertTrue(HelpService.instance() instanceof TestHelpDriver);
		assertSame(HelpService.instance(), HelpService.instance());
		assertNotNull(DummyHelpDriver.getInstance());
	}

	@Test
	void contextIsTrackedAndChecked() {
		// A driver built directly has no context until one is set.
		TestHelpDriver d = new TestHelpDriver();
		assertNull(d.getCurrentContextIdentifier());
		d.setCurrentHelpContext(helpful("ruehrer/fenster", "aufzeichnung_1"));
		assertEquals("ruehrer/fenster", d.getCurrentContextIdentifier());
		assertEquals("aufzeichnung_1", d.getCurrentContextSubIdentifier());
		// An identifier containing a space, or a sub-identifier with an umlaut, is rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> d.setCurrentHelpContext(helpful("mit leerzeichen", null)));
		assertThrows(IllegalArgumentException.class, () -> d.setCurrentHelpContext(helpful("ok", "ä")));
		// Null clears the identifier and the sub-identifier together.
		d.setCurrentHelpContext(null);
		assertNull(d.getCurrentContextIdentifier());
		assertNull(d.getCurrentContextSubIdentifier());
	}
}
